/*
 * STAND-IN: io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader of the uni-app (DCloud) host,
 * which can't be had here. The host shows an interstitial ad over an Activity.
 */
package io.dcloud.api.custom.type.interstitial;

import android.app.Activity;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomInterstitialLoader extends UniAdCustomBaseLoader {
    public abstract void show(Activity activity);

    @Override
    public final void show(Object activity) {
        show((Activity) activity);
    }
}
