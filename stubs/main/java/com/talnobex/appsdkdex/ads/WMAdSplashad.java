/*
 * STAND-IN: com.talnobex.appsdkdex.ads.WMAdSplashad of the ad network's SDK, which can't be had here.
 * A splash ad: loads for a slot (see AdInventory), shows in the app's container, its skip button dismisses it.
 */
package com.talnobex.appsdkdex.ads;

import android.view.ViewGroup;

import com.talnobex.common.Ilistener.XAdSplashListener;
import com.talnobex.common.bean.WMAdSlot;

public class WMAdSplashad extends SlotAd {
    private XAdSplashListener listener;

    public void load(WMAdSlot slot, XAdSplashListener listener) {
        this.slot = slot;
        this.listener = listener;
        AdInventory.load(slot.getSlotId(), () -> {
            ready = true;
            listener.onAdRequest();
        }, listener::onNoAd);
    }

    public void show(ViewGroup container) {
        ready = false;
        container.addView(AdInventory.view(container.getContext(), slot.getSlotId(), listener::onClick, listener::onAdDismissed));
        listener.onExposure();
    }
}
