package com.fl.saas.api.mixNative;

import com.fl.saas.config.exception.YdError;

public interface NativeLoadListener {

    void onNativeAdLoaded(NativeAd nativeAd);

    void onAdFailed(YdError error);
}
