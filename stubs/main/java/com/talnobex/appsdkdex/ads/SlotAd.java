/*
 * STAND-IN part of the ad network's SDK (com.talnobex.appsdkdex), which can't be had here: what its splash,
 * interstitial and reward-video ads share: the slot, whether an ad is loaded and not yet shown, the slot's
 * eCPM and the bid notices (kept by AdInventory).
 */
package com.talnobex.appsdkdex.ads;

import android.os.Bundle;

import com.talnobex.common.bean.WMAdSlot;

abstract class SlotAd {
    WMAdSlot slot;
    boolean ready;

    public boolean isReady() {
        return ready;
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
