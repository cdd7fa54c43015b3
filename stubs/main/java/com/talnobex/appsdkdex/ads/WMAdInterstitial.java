/*
 * STAND-IN: com.talnobex.appsdkdex.ads.WMAdInterstitial of the ad network's SDK, which can't be had here.
 * An interstitial ad: loads for a slot (see AdInventory), shows over the app's Activity, its close button closes it.
 */
package com.talnobex.appsdkdex.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talnobex.common.Ilistener.XAdInterstitialListener;
import com.talnobex.common.bean.WMAdSlot;

public class WMAdInterstitial {
    private final WMAdSlot slot;
    private final XAdInterstitialListener listener;
    private boolean ready;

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

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        activity.addContentView(AdInventory.view(activity, slot.getSlotId(), listener::onClick, listener::onAdClose),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onExposure();
    }

    public int getECPM() {
        return AdInventory.ecpm(slot.getSlotId());
    }

    public void sendWinNotificationWithInfo(Bundle info) {
        AdInventory.notice("win", slot.getSlotId());
    }

    public void sendLossNotificationWithInfo(Bundle info) {
        AdInventory.notice("loss", slot.getSlotId());
    }

    public void destroy() {
        ready = false;
    }
}
