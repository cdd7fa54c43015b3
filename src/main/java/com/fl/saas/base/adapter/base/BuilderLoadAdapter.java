package com.fl.saas.base.adapter.base;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.base.builder.InnerVideoBuilder;
import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.lang.ref.WeakReference;

/**
 * 按Builder加载广告的adapter基类: 保存上下文、广告源、Builder(含媒体监听), 加载结果交给加载方
 */
@SuppressWarnings("unchecked")
public abstract class BuilderLoadAdapter<B extends InnerVideoBuilder<?>, L extends AdViewListener> implements AdapterAPI {

    private static final String TAG = "YdSDK-Adapter";

    private WeakReference<Context> mContextRef;
    private AdSource mAdSource;
    private B mBuilder;
    private AdapterLoadListener mLoadListener;

    public BuilderLoadAdapter<B, L> setBuilder(InnerVideoBuilder<?> builder) {
        mBuilder = (B) builder;
        setContext(builder.getContext());
        return this;
    }

    public BuilderLoadAdapter<B, L> setAdSource(AdSource adSource) {
        mAdSource = adSource;
        return this;
    }

    public BuilderLoadAdapter<B, L> setLoadListener(AdapterLoadListener listener) {
        mLoadListener = listener;
        return this;
    }

    public void setContext(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public B getBuilder() {
        return mBuilder;
    }

    public L getEventListener() {
        return mBuilder == null ? null : (L) mBuilder.getListener();
    }

    public AdSource getAdSource() {
        return mAdSource;
    }

    public Activity getActivityOrNull() {
        Context context = mContextRef == null ? null : mContextRef.get();
        return context instanceof Activity ? (Activity) context : null;
    }

    public void onLoadedEvent() {
        LogcatUtil.d(TAG, "onLoadedEvent, adv_id:" + mAdSource.adv_id);
        AdapterLoadListener listener = mLoadListener;
        mLoadListener = null;
        if (listener != null) {
            listener.onAdapterLoaded(this);
        }
    }

    public void onShowEvent() {
        ReportHelper.getInstance().reportEvent(mAdSource, "show");
    }

    public void onClickedEvent() {
        ReportHelper.getInstance().reportEvent(mAdSource, "click");
    }

    public void onAdFailed(YdError error) {
        LogcatUtil.e(TAG, "onAdFailed:" + error);
        AdapterLoadListener listener = mLoadListener;
        mLoadListener = null;
        if (listener != null) {
            listener.onAdapterFailed(this, error);
            return;
        }
        AdViewListener adViewListener = getEventListener();
        if (adViewListener != null) {
            adViewListener.onAdFailed(error);
        }
    }

    @Override
    public void showAd() {
        LogcatUtil.d(TAG, "showAd, adv_id:" + mAdSource.adv_id);
    }

    protected void reportRequestShow() {
        ReportHelper.getInstance().reportEvent(mAdSource, "request_show");
    }

    @Override
    public void destroy() {
        mLoadListener = null;
        mBuilder = null;
    }

    /**
     * 加载方(YdSpread, YdInterstitial)接收adapter的加载结果
     */
    public interface AdapterLoadListener {

        void onAdapterLoaded(BuilderLoadAdapter<?, ?> adapter);

        void onAdapterFailed(BuilderLoadAdapter<?, ?> adapter, YdError error);
    }
}
