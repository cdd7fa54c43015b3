/*
 * STAND-IN: io.dcloud.api.custom.UniAdCustomAdapter of the uni-app (DCloud) host, which can't be had here.
 * The host creates the adapter, hands it the privacy config and the personal-ad flag, calls init and
 * asks it for loaders; the init result goes on to the listener the host registered.
 */
package io.dcloud.api.custom;

import android.content.Context;

import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import org.json.JSONObject;

public abstract class UniAdCustomAdapter {
    private UniAdHostListener hostListener;

    public abstract String getSDKVersion();

    public abstract void init(Context context, JSONObject config);

    public abstract int getAdapterVersion();

    public abstract UniAdCustomBaseLoader getAdsByType(int type);

    public void setPrivacyConfig(UniAdPrivacyConfig config) {
    }

    public void setPersonalAd(boolean personalAd) {
    }

    /** Host side: who hears the init result. */
    public void setHostListener(UniAdHostListener listener) {
        hostListener = listener;
    }

    public void onInitSuccess() {
        if (hostListener != null) hostListener.on("initSuccess", null);
    }

    public void onInitFail(int code, String msg) {
        if (hostListener != null) hostListener.on("initFail", code + ":" + msg);
    }
}
