/*
 * STAND-IN part of the ad network's SDK (com.talnobex.appsdkdex), which can't be had here: what the ad
 * classes beside it share. The network has an ad only for the slots in ECPM (after the SDK's init);
 * it answers a load on the main thread, shows a plain view for the ad, and keeps the bid notices it got.
 */
package com.talnobex.appsdkdex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnobex.appsdkdex.WMAdSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class AdInventory {
    /** The slots the network has an ad for, and the ad's eCPM in fen. */
    public static final Map<String, Integer> ECPM = new HashMap<>();
    /** The bid notices the SDK got, "win:slotId" or "loss:slotId". */
    public static final List<String> NOTICES = Collections.synchronizedList(new ArrayList<String>());
    /** Tags of the ad view's body (clicks through) and of its close/skip button. */
    public static final String AD = "ad", CLOSE = "close";

    static {
        ECPM.put("wm_splash", 300);
        ECPM.put("wm_interstitial", 200);
        ECPM.put("wm_reward", 500);
        ECPM.put("wm_feed", 120);
    }

    private AdInventory() {
    }

    static void load(String slotId, Runnable onAd, Consumer<String> onNoAd) {
        post(() -> {
            if (WMAdSdk.appContext == null) {
                onNoAd.accept("sdk not initialized");
            } else if (!ECPM.containsKey(slotId)) {
                onNoAd.accept("no ad for slot " + slotId);
            } else {
                onAd.run();
            }
        }, 0);
    }

    static int ecpm(String slotId) {
        Integer price = ECPM.get(slotId);
        return price == null ? 0 : price;
    }

    static void notice(String result, String slotId) {
        NOTICES.add(result + ":" + slotId);
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** The ad as a view: its body clicks through; its close button takes it off the screen, then closes. */
    static View view(Context context, String slotId, Runnable onClick, Runnable onClose) {
        FrameLayout ad = new FrameLayout(context);
        TextView body = new TextView(context);
        body.setText("ad of slot " + slotId);
        body.setTag(AD);
        body.setOnClickListener(v -> onClick.run());
        ad.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("X");
        close.setTag(CLOSE);
        close.setOnClickListener(v -> {
            if (ad.getParent() != null) ((ViewGroup) ad.getParent()).removeView(ad);
            onClose.run();
        });
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return ad;
    }
}
