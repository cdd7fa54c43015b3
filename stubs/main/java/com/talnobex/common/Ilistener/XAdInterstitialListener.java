/*
 * STAND-IN: com.talnobex.common.Ilistener.XAdInterstitialListener of the ad network's SDK, which can't be had here.
 * What an interstitial ad tells the app.
 */
package com.talnobex.common.Ilistener;

public interface XAdInterstitialListener {
    void onAdRequest();

    void onExposure();

    void onClick();

    void onAdClose();

    void onNoAd(String errorMsg);
}
