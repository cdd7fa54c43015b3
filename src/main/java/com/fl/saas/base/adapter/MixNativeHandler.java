/*
 * A base class for native ad handlers that picks the loading method by reflection. Subclass
 * methods carry a MixNativeLoad annotation naming a style and type. load finds the method for the
 * ad's style and resolved type and invokes it. Results pass through handleAd or handleListAd into
 * onNativeAdLoaded or onLoadFailed, which reach the load listener only if one is set. load expects
 * setContext and the ad source to be set first. The method table per class is cached in a static
 * map shared by all instances.
 */
package com.fl.saas.base.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.arch.core.util.Function;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.base.annotation.MixNativeLoad;
import com.fl.saas.base.innterNative.NativeStyle;
import com.fl.saas.base.innterNative.NativeType;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.Check;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.common.util.feature.Consumer;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.List;
import java.util.WeakHashMap;

public abstract class MixNativeHandler implements MixNativeAPI, NativeLoadListener {

    /**
     * Maps handler class to style, then type, then the annotated method; weak keys let handler
     * classes be unloaded.
     */
    private static final WeakHashMap<Class<? extends MixNativeHandler>, EnumMap<NativeStyle, EnumMap<NativeType, Method>>> loadMap = new WeakHashMap<>();

    private final String TAG = CommConstant.getObjTag("Native", this);

    private AdSource mAdSource;
    private AdParams mAdParams;

    private WeakReference<Context> mContextRef;
    private NativeLoadListener mListener;

    private String appId;
    private String posId;

    //创建时声明广告样式
    private NativeStyle mNativeStyle = NativeStyle.NONE;

    //自定义广告样式类型方便复用
    private NativeType customNativeType;

    /**
     * Set by setCache and cleared by clearCache; setCache also detaches the listener.
     */
    private boolean isCache = false;

    public abstract void init();

    /**
     * Does nothing when no listener is set, for example after destroy or setCache.
     */
    private void handleLoadEvent(Consumer<? super NativeLoadListener> consumer) {
        Optional.ofNullable(mListener).ifPresent(consumer);
    }

    private void registerLoadMethod(Class<? extends MixNativeHandler> clazz) {
        if (clazz == null) {
            return;
        }
        // getDeclaredMethods covers only this exact class, not inherited methods, which is why
        // load falls back to the superclass.
        Method[] methods = clazz.getDeclaredMethods();
        EnumMap<NativeStyle, EnumMap<NativeType, Method>> styleMap = new EnumMap<>(NativeStyle.class);
        for (Method method : methods) {
            MixNativeLoad loadData = method.getAnnotation(MixNativeLoad.class);
            if (loadData != null) {
                NativeStyle ns = loadData.style();
                EnumMap<NativeType, Method> typeMap = styleMap.get(ns);
                if (typeMap == null) {
                    typeMap = new EnumMap<>(NativeType.class);
                    styleMap.put(ns, typeMap);
                }
                // If two methods declare the same style and type, the later one in reflection
                // order overwrites the first, and that order is not fixed.
                typeMap.put(loadData.type(), method);
            }
        }
        // The map is stored even when empty, so a class with no annotated methods is cached as
        // empty and load goes straight to its superclass.
        loadMap.put(clazz, styleMap);
    }

    @Override
    public void clearCache() {
        isCache = false;
    }

    @Override
    public void destroy() {
        mListener = null;
    }

    public AdParams getAdParams() {
        return mAdParams;
    }

    public AdSource getAdSource() {
        return mAdSource;
    }

    protected NativeStyle getAdStyle() {
        // Derived lazily from the ad source only while the style is still NONE; setAdStyle or
        // setAdSource otherwise decide it.
        if (mNativeStyle == NativeStyle.NONE) {
            mNativeStyle = NativeStyle.create(mAdSource.getAdStyle());
        }
        return mNativeStyle;
    }

    protected String getAppId() {
        return appId;
    }

    protected String getAppKey() {
        return mAdSource.app_key;
    }

    protected int getBidfloor() {
        return mAdSource.bidfloor;
    }

    protected Context getContext() {
        if (mContextRef != null) {
            return mContextRef.get();
        }
        return null;
    }

    protected String getExt() {
        return mAdSource.getExt();
    }

    public String getKey() {
        return mAdParams.getKey();
    }

    protected String getPosId() {
        return posId;
    }

    protected String getSDKBidToken() {
        return mAdSource.token;
    }

    protected NativeType getType(int actionType) {
        // Returning null makes load fall back to NativeType.None unless a subclass overrides this
        // or a custom type is set.
        return null;
    }

    protected <T> void handleAd(T nativeAd, Function<? super T, ? extends NativeAd> mapper) {
        // A null result from the ad network is reported as a load failure with code 20403.
        if (nativeAd == null) {
            LogcatUtil.e(TAG, "onLoadFailed, native is empty");
            onLoadFailed(TAG + "onLoadFailed, native is empty");
            return;
        }
        NativeAd ad = null;
        if (mapper == null) {
            LogcatUtil.e(TAG, "handleAd success but mapper is null");
        } else {
            ad = mapper.apply(nativeAd);
        }
        // A missing mapper and a mapper that returns null both end on the failure path.
        if (ad != null) {
            onNativeAdLoaded(ad);
        } else {
            LogcatUtil.e(TAG, "handleAd success but nativeAd is null");
            onLoadFailed(TAG + ",native is empty");
        }
    }

    protected <T> void handleListAd(List<T> nativeAdList, Function<? super T, ? extends NativeAd> mapper) {
        // Passes whatever Check.findFirstNonNull picks from the list; a null pick takes handleAd's
        // failure path.
        handleAd(Check.findFirstNonNull(nativeAdList), mapper);
    }

    protected boolean isC2CBidAd() {
        return mAdSource.isC2SBidAd;
    }

    public boolean isCache() {
        return isCache;
    }

    protected boolean isGromore() {
        return mAdSource.isGromore();
    }

    protected boolean isSDKBidAd() {
        return mAdSource.isSDKBidAd;
    }

    public boolean isUseSurfaceView() {
        return mAdParams.isUseSurfaceView();
    }

    @Override
    @CallSuper
    public void load(Activity activity) {
        // The context is held weakly; if it has been collected, loading fails at once.
        if (mContextRef == null || mContextRef.get() == null) {
            onLoadFailed("mContext is null");
            return;
        }
        Class<? extends MixNativeHandler> clazz = getClass();
        EnumMap<NativeStyle, EnumMap<NativeType, Method>> styleMethodMap = loadMap.get(clazz);
        if (styleMethodMap == null) {
            registerLoadMethod(clazz);
        }
        styleMethodMap = loadMap.get(clazz);
        if (styleMethodMap == null || styleMethodMap.isEmpty()) {
            // Only one superclass level is tried, and its table is rebuilt each time this branch
            // runs.
            clazz = (Class<? extends MixNativeHandler>) getClass().getSuperclass();
            registerLoadMethod(clazz);
            styleMethodMap = loadMap.get(clazz);
            if (styleMethodMap == null || styleMethodMap.isEmpty()) {
                onLoadFailed("No method found with MixNativeLoad annotation");
                return;
            }
        }
        NativeStyle mateStyle = getAdStyle();
        EnumMap<NativeType, Method> methodMap;
        // A single entry under NONE serves every style; any other lone entry, or several entries,
        // must match the current style exactly.
        if (styleMethodMap.size() == 1) {
            if (styleMethodMap.containsKey(NativeStyle.NONE)) {
                methodMap = styleMethodMap.get(NativeStyle.NONE);
            } else {
                methodMap = styleMethodMap.get(mateStyle);
            }
        } else {
            //匹配广告样式
            methodMap = styleMethodMap.get(mateStyle);
        }

        if (methodMap == null) {
            onLoadFailed("TypeMap is null, NativeStyle:" + mateStyle.name());
            return;
        }
        //匹配广告类型
        NativeType mType = customNativeType != null ? customNativeType : getType(mAdSource.getAdType());
        //未匹配到类型，或只声明了默认类型时，使用默认类型确定Method
        if (mType == null || mType == NativeType.None) {
            // No resolved type means the NONE-type method is used.
            mType = NativeType.None;
        } else if (methodMap.size() == 1 && methodMap.containsKey(NativeType.None)) {
            // When only the None type is declared, any resolved type collapses to it; e.g. getType
            // returning some specific type still loads the None method.
            mType = NativeType.None;
        }

        Method method = methodMap.get(mType);
        if (method != null) {
            try {
                // init runs only once a matching method is found, right before it is invoked.
                init();
                method.setAccessible(true);
                LogcatUtil.d(TAG, "load:" + method.getName());
                Class<?>[] classes = method.getParameterTypes();
                // Supported shapes are no parameters, (Activity) and (Activity, AdSource). If the
                // first parameter is not an Activity, nothing is invoked and no failure is
                // reported.
                if (classes == null || classes.length == 0) {
                    method.invoke(this);
                } else {
                    if (Activity.class.isAssignableFrom(classes[0])) {
                        if (classes.length == 2 && AdSource.class.isAssignableFrom(classes[1])) {
                            method.invoke(this, activity, mAdSource);
                        } else {
                            method.invoke(this, activity);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown inside the load method arrive wrapped by invoke and are
                // reported here as a 20403 failure.
                String msg = "method invoke exception, class:" + clazz.getName() + "method:" + method.getName();
                onLoadFailed(msg);
                e.printStackTrace();
            }
        } else {
            onLoadFailed("method is null, class:" + clazz.getName());
        }
    }

    @Override
    public void onAdFailed(final YdError error) {
        LogcatUtil.d(TAG, "onAdFailed:" + error);
        handleLoadEvent(loadListener -> loadListener.onAdFailed(error));
    }

    protected void onLoadFailed(String msg) {
        LogcatUtil.e(TAG, msg);
        // Every string-based failure is sent with code 20403.
        onAdFailed(YdError.create(20403, msg));
    }

    @Override
    public void onNativeAdLoaded(final NativeAd nativeAd) {
        LogcatUtil.d(TAG, "onNativeAdLoaded");
        handleLoadEvent(loadListener -> loadListener.onNativeAdLoaded(nativeAd));
    }

    @Override
    public MixNativeAPI setAdId(String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
        return this;
    }

    @Override
    public MixNativeAPI setAdParams(AdParams adParams) {
        mAdParams = adParams;
        return this;
    }

    @Override
    public MixNativeAPI setAdSource(AdSource adSource) {
        this.mAdSource = adSource;
        // Overwrites any ids set earlier by setAdId, so setAdId must be called afterwards to
        // override them.
        this.appId = adSource.app_id;
        this.posId = adSource.tagid;
        // Resets the style from the source, replacing any earlier setAdStyle value.
        mNativeStyle = NativeStyle.create(mAdSource.getAdStyle());
        return this;
    }

    public MixNativeHandler setAdStyle(NativeStyle adStyle) {
        mNativeStyle = adStyle;
        return this;
    }

    @Override
    public void setCache() {
        isCache = true;
        // Dropping the listener keeps a cached ad from reporting to its old requester; a new one
        // is attached through setLoadListener.
        mListener = null;
    }

    @Override
    public MixNativeAPI setContext(Context context) {
        // Only a weak reference is kept, so the caller must keep the context alive until load
        // runs.
        mContextRef = new WeakReference<>(context);
        return this;
    }

    public void setCustomNativeType(NativeType nativeType) {
        customNativeType = nativeType;
    }

    @Override
    public MixNativeAPI setLoadListener(NativeLoadListener listener) {
        mListener = listener;
        return this;
    }
}
