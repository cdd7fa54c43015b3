/*
 * STAND-IN: io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader of the uni-app (DCloud) host,
 * which can't be had here. The host shows a splash ad in a container view.
 */
package io.dcloud.api.custom.type.splash;

import android.view.ViewGroup;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomSplashLoader extends UniAdCustomBaseLoader {
    public abstract void show(ViewGroup container);

    @Override
    public final void show(Object container) {
        show((ViewGroup) container);
    }
}
