package com.zenvero.advista.mob.ad.self;

/**
 * 自渲染广告事件回调
 */
public interface NativeAdEventListener {
    void onAdClicked();

    void onAdExposure();

    void onAdExposureFailed(int code, String msg);
}
