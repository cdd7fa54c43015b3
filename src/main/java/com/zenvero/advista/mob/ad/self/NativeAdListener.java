package com.zenvero.advista.mob.ad.self;

/**
 * 自渲染广告加载回调
 */
public interface NativeAdListener {
    void onNativeFeedAdLoaded(NativeFeedsData nativeFeedsData);

    void onLoadError(int code, String msg);
}
