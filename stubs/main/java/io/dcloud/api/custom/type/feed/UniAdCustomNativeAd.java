/*
 * STAND-IN: io.dcloud.api.custom.type.feed.UniAdCustomNativeAd of the uni-app (DCloud) host, which can't be had here.
 * One native ad of a feed load: the host renders it, puts its view on screen and hears its events
 * through the listener it registered on the ad.
 */
package io.dcloud.api.custom.type.feed;

import android.view.View;

import io.dcloud.api.custom.UniAdHostListener;

public abstract class UniAdCustomNativeAd {
    private UniAdHostListener hostListener;

    public abstract void render();

    public abstract View getNativeAd();

    public abstract void destroy();

    /** Host side: who hears this ad's events. */
    public void setHostListener(UniAdHostListener listener) {
        hostListener = listener;
    }

    public void onRenderSuccess() {
        tell("renderSuccess", null);
    }

    public void onAdShow() {
        tell("show", null);
    }

    public void onAdClicked() {
        tell("click", null);
    }

    public void onAdClosed(String reason) {
        tell("close", reason);
    }

    private void tell(String event, Object value) {
        if (hostListener != null) hostListener.on(event, value);
    }
}
