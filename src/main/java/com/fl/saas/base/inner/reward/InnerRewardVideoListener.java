package com.fl.saas.base.inner.reward;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;

/**
 * 自渲染激励视频页面的数据与回调
 */
public interface InnerRewardVideoListener {
    AdSource getRewardVideoAdSource();

    NativeAd getRewardVideoNativeAd();

    void onShow();

    void onError(YdError error);

    void onClose();

    void onClick();

    void onReward();

    void onVideoComplete();
}
