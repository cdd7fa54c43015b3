/*
 * STAND-IN: com.talnobex.appsdkdex.ads.WMAdInterstitial of the ad network's SDK, which can't be had here.
 * An interstitial ad: loads for a slot (see AdInventory), shows over the app's Activity, its close button closes it.
 */
package com.talnobex.appsdkdex.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.talnobex.common.Ilistener.XAdInterstitialListener;
import com.talnobex.common.bean.WMAdSlot;

public class WMAdInterstitial extends SlotAd {
    private final XAdInterstitialListener listener;

    public WMAdInterstitial(WMAdSlot slot, XAdInterstitialListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void load() {
        AdInventory.load(slot.getSlotId(), () -> {
            ready = true;
            listener.onAdRequest();
        }, listener::onNoAd);
    }

    public void show(Activity activity) {
        ready = false;
        activity.addContentView(AdInventory.view(activity, slot.getSlotId(), listener::onClick, listener::onAdClose),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onExposure();
    }
}
