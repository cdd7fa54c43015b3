/*
 * STAND-IN: com.talnobex.common.Ilistener.XAdNativeExpressListener of the ad network's SDK, which can't be had here.
 * What a feed (native express) ad tells the app.
 */
package com.talnobex.common.Ilistener;

import android.view.View;

public interface XAdNativeExpressListener {
    void onAdRequest();

    void onRenderSuccess(View view, int width, int height);

    void onClick();

    void onExposure();

    void onAdClose();

    void onNoAd(String errorMsg);

    void onADIsVideo(boolean isVideo);
}
