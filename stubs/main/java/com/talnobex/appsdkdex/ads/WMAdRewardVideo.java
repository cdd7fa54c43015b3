/*
 * STAND-IN: com.talnobex.appsdkdex.ads.WMAdRewardVideo of the ad network's SDK, which can't be had here.
 * A reward video: loads for a slot (see AdInventory), shows over the app's Activity, and when its video
 * has played PLAY_MS while on screen it completes and rewards the slot's user; its close button closes it.
 */
package com.talnobex.appsdkdex.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talnobex.common.Ilistener.XAdRewardVideoListener;
import com.talnobex.common.bean.WMAdSlot;

public class WMAdRewardVideo extends SlotAd {
    public static final long PLAY_MS = 15000;

    private final XAdRewardVideoListener listener;

    public WMAdRewardVideo(WMAdSlot slot, XAdRewardVideoListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void load() {
        AdInventory.load(slot.getSlotId(), () -> {
            ready = true;
            listener.onAdRequest();
            listener.onAdLoad();
        }, listener::onNoAd);
    }

    public void show(Activity activity) {
        ready = false;
        View video = AdInventory.view(activity, slot.getSlotId(), listener::onClick, listener::onAdClose);
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onExposure();
        AdInventory.post(() -> {
            if (video.getParent() == null) return;
            listener.onVideoComplete();
            Bundle extras = new Bundle();
            extras.putString("userId", slot.getUserId());
            extras.putString("rewardExt", slot.getRewardExt());
            listener.onRewarded(true, extras);
        }, PLAY_MS);
    }
}
