package com.fl.saas.api.mixNative;

import com.fl.saas.config.exception.YdError;

/**
 * 信息流广告事件
 */
public interface NativeEventListener {
    void onAdClicked(NativeAdView adView);

    void onAdImpressed(NativeAdView adView);

    void onAdFailed(NativeAdView adView, YdError error);

    void onAdVideoStart(NativeAdView adView);

    void onAdVideoProgress(NativeAdView adView, long progress);

    void onAdVideoEnd(NativeAdView adView);

    void onAdClose(NativeAdView adView);
}
