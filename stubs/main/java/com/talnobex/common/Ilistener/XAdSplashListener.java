/*
 * STAND-IN: com.talnobex.common.Ilistener.XAdSplashListener of the ad network's SDK, which can't be had here.
 * What a splash ad tells the app.
 */
package com.talnobex.common.Ilistener;

public interface XAdSplashListener {
    void onAdRequest();

    void onExposure();

    void onClick();

    void onAdDismissed();

    void onNoAd(String errorMsg);

    void onAdZoomOut();

    void onAdZoomOutClick();

    void onAdZoomOutDismissed();
}
