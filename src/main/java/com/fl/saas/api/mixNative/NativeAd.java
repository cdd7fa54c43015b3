package com.fl.saas.api.mixNative;

import android.view.ViewGroup;

import com.fl.saas.common.util.ViewHelper;

/**
 * 信息流广告，由各广告平台实现
 */
public abstract class NativeAd {
    private NativeEventListener mEventListener;

    public void setNativeEventListener(NativeEventListener listener) {
        mEventListener = listener;
    }

    protected NativeEventListener getNativeEventListener() {
        return mEventListener;
    }

    public abstract NativeMaterial getAdMaterial();

    /**
     * 是否是模板渲染广告
     */
    public abstract boolean isNativeExpress();

    /**
     * 将自渲染容器放入广告根布局
     */
    public void renderAdContainer(NativeAdView adView, ViewGroup container) {
        ViewHelper.removeParent(container);
        adView.addView(container, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 绑定点击View，曝光后回调onAdImpressed
     */
    public abstract void prepare(NativePrepareInfo info);
}
