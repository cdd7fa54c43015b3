/*
 * STAND-IN: com.talnobex.common.Ilistener.XAdRewardVideoListener of the ad network's SDK, which can't be had here.
 * What a reward video tells the app.
 */
package com.talnobex.common.Ilistener;

import android.os.Bundle;

public interface XAdRewardVideoListener {
    void onAdRequest();

    void onAdLoad();

    void onVideoComplete();

    void onVideoError(String errorMsg);

    void onClick();

    void onExposure();

    void onAdClose();

    void onNoAd(String errorMsg);

    void onRewarded(boolean isRewardValid, Bundle extras);
}
