/*
 * Loads and shows a rewarded video by driving a WMAdRewardVideo and acting as its listener. load
 * validates the slot and activity, fetchAd builds a WMAdSlot that carries the user id and extra
 * data, and onAdLoad reports success, with a bid price set first when getBidType() returns 1.
 * Playback callbacks map onto the host's show, click, play-end, reward and close notifications.
 * isReady, show, destroy and the bid callbacks all work through the wmAdRewardVideo field, which
 * destroy clears.
 */
package com.wm.wmadapteruniad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talnobex.appsdkdex.ads.WMAdRewardVideo;
import com.talnobex.common.Ilistener.XAdRewardVideoListener;
import com.talnobex.common.bean.WMAdSlot;
import com.talnobex.common.utils.ThreadUtils;
import com.wm.uniad.StringDecoder;
import com.wm.wmadapteruniad.utils.AdapterLogUtils;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;

/**
 * 网迈激励视频自定义适配器
 */
public class WMRewardVideoAdapter extends UniAdCustomRewardLoader implements XAdRewardVideoListener {
    private static final String TAG = WMRewardVideoAdapter.class.getSimpleName();

    private WMAdRewardVideo wmAdRewardVideo;

    @Override
    public void load(Activity activity, UniAdSlot adslot) {
        // Only the first failing check sets err, so a missing slot id wins over a null activity.
        String err = null;
        if (adslot == null || adslot.getSlotId() == null || adslot.getSlotId().isEmpty()) {
            err = StringDecoder.decode("qptJe\u7621\u7589");
        } else if (activity == null) {
            err = StringDecoder.decode("bdujwjuz\u5e7b\u8abb");
        }
        if (err != null) {
            AdapterLogUtils.e(TAG, err);
            onLoadFail(90000, err);
            return;
        }
        fetchAd(adslot);
    }

    /**
     * Called by load only after validation, so adSlot and its slot id are non-null here.
     */
    void fetchAd(UniAdSlot adSlot) {
        AdapterLogUtils.release_d(TAG, StringDecoder.decode("nn!tel!jt!sfbez"));
        AdapterLogUtils.d(TAG, StringDecoder.decode("sfxbseBe!epGfudiBe!") + Thread.currentThread().getName());
        // Orientation is fixed at 2; the user id comes from the host slot, and its extra data is
        // passed through setRewardExt.
        WMAdSlot wmAdSlot = new WMAdSlot.Builder()
                .setSlotId(adSlot.getSlotId())
                .setOrientation(2)
                .setUserId(adSlot.getUserId())
                .setRewardExt(adSlot.getExtra())
                .builder();
        // Each fetch creates a new WMAdRewardVideo, and this adapter receives all of its
        // callbacks.
        wmAdRewardVideo = new WMAdRewardVideo(wmAdSlot, this);
        wmAdRewardVideo.load();
    }

    @Override
    public void onVideoComplete() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poWjefpDpnqmfuf"));
        onAdPlayEnd();
    }

    @Override
    public void onVideoError(String errorMsg) {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poWjefpFssps"));
        // A playback error is reported through onLoadFail with code 90000.
        onLoadFail(90000, errorMsg);
    }

    @Override
    public void onAdLoad() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poBeMpbe!cjeUzqf") + getBidType());
        // When getBidType() returns 1, the ECPM is truncated to int for setBidPrice, so 8.7
        // becomes 8; onLoadSuccess follows in both cases.
        if (getBidType() == 1) {
            double price = wmAdRewardVideo.getECPM();
            AdapterLogUtils.i(TAG, StringDecoder.decode("\u63e0\u6a0c\u5f38\u787d)\u6247*>") + price);
            AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\ufffd\u671f\u8f1a\u6ad3\u5f94\u5f38\u787d>") + price);
            setBidPrice((int) price);
        }
        onLoadSuccess();
    }

    @Override
    public void onAdRequest() {
        // Only logs; load success waits for onAdLoad.
        AdapterLogUtils.i(TAG, StringDecoder.decode("sfxbseBe!poBeSfrvftu-") + getBidType());
    }

    @Override
    public void onClick() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poDmjdl"));
        onAdClicked();
    }

    @Override
    public void onExposure() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poFyqptvsf"));
        onAdShow();
    }

    @Override
    public void onAdClose() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poBeDmptf"));
        onAdClosed();
    }

    @Override
    public void onNoAd(String errMsg) {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poOpBe!") + errMsg);
        onLoadFail(90000, errMsg);
    }

    @Override
    public void destroy() {
        // The field is cleared inside the UI-thread task, so once that task has run, isReady
        // returns false and later bid callbacks skip the SDK.
        if (wmAdRewardVideo != null) {
            ThreadUtils.runOnUIThread(() -> {
                wmAdRewardVideo.destroy();
                wmAdRewardVideo = null;
            });
        }
    }

    @Override
    public void onBidFail(int winnerPrice, int errorCode) {
        if (wmAdRewardVideo != null)
            wmAdRewardVideo.sendLossNotificationWithInfo(null);
    }

    @Override
    public void onBidSuccess(int winnerPrice, int secondPrice) {
        if (wmAdRewardVideo != null)
            wmAdRewardVideo.sendWinNotificationWithInfo(null);
    }

    @Override
    public boolean isReady() {
        return wmAdRewardVideo != null && wmAdRewardVideo.isReady();
    }

    @Override
    public void show(Activity activity) {
        try {
            AdapterLogUtils.d(TAG, StringDecoder.decode("sfxbseBe!tipx"));
            if (isReady() && activity != null) {
                // show is called directly when already on the UI thread and posted there
                // otherwise.
                if (ThreadUtils.isUIThread(StringDecoder.decode("tipx"))) {
                    wmAdRewardVideo.show(activity);
                } else {
                    ThreadUtils.runOnUIThread(() -> wmAdRewardVideo.show(activity));
                }
            } else {
                // When !isReady() is true the ad message is chosen; otherwise the activity was
                // null.
                AdapterLogUtils.e(TAG, StringDecoder.decode("sfxbseBe!tipx!gbjm-") + (!isReady() ? StringDecoder.decode("xnBeSfxbseWjefp!jt!ovmm") : StringDecoder.decode("bdujwjuz!jt!ovmm")));
            }
        } catch (Throwable e) {
            // Failures are logged only; the host is not notified.
            AdapterLogUtils.e(TAG, StringDecoder.decode("sfxbseBe!tipx!gbjm-") + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onRewarded(boolean isRewardValid, Bundle extras) {
        AdapterLogUtils.i(TAG, StringDecoder.decode("poSfxbsefe"));
        // isRewardValid and extras are not read, so every callback reports a reward.
        onReward();
    }
}
