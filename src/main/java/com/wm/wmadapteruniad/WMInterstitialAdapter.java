/*
 * Loads and shows an interstitial ad by driving a WMAdInterstitial and acting as its listener.
 * load validates the slot and activity and keeps the raw slot width and height. fetchAd then
 * builds the WMAdSlot and starts the request, and each SDK callback is mapped onto the matching
 * load, show, click or close notification of the host loader. isReady, show and the bid callbacks
 * depend on the wmAdInterstitial field that fetchAd sets, and show and destroy run their SDK calls
 * on the UI thread. Bid win and loss results from the host are passed back to the SDK.
 */
package com.wm.wmadapteruniad;

import android.app.Activity;
import android.util.Log;

import com.talnobex.appsdkdex.ads.WMAdInterstitial;
import com.talnobex.common.Ilistener.XAdInterstitialListener;
import com.talnobex.common.bean.WMAdSlot;
import com.talnobex.common.utils.ThreadUtils;
import com.wm.uniad.StringDecoder;
import com.wm.wmadapteruniad.constants.WMUniadAdapterConstant;
import com.wm.wmadapteruniad.utils.AdapterLogUtils;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;

/**
 * 网迈插屏广告自定义适配器
 */
public class WMInterstitialAdapter extends UniAdCustomInterstitialLoader implements XAdInterstitialListener {
    private static final String TAG = WMInterstitialAdapter.class.getSimpleName();
    private WMAdInterstitial wmAdInterstitial;
    /**
     * Slot size as given by UniAdSlot, with no px-to-dp conversion; fetchAd applies it only when
     * both values are positive.
     */
    private int adWidth;
    private int adHeight;

    @Override
    public void load(Activity activity, UniAdSlot adslot) {
        if (adslot == null || adslot.getSlotId() == null || adslot.getSlotId().isEmpty()) {
            AdapterLogUtils.e(TAG, StringDecoder.decode("qptJe\u7621\u7589"));
            onLoadFail(90000, StringDecoder.decode("qptJe\u7621\u7589"));
            return;
        }
        if (activity == null) {
            AdapterLogUtils.e(TAG, StringDecoder.decode("bdujwjuz\u5e7b\u8abb"));
            onLoadFail(90000, StringDecoder.decode("bdujwjuz\u5e7b\u8abb"));
            return;
        }
        // Any throwable while reading the size or starting the request ends in onLoadFail with
        // code 90000.
        try {
            adWidth = adslot.getWidth();
            adHeight = adslot.getHeight();
            AdapterLogUtils.d(TAG, StringDecoder.decode("beXjeui>") + adWidth + StringDecoder.decode("-beIfjhiu>") + adHeight);
            fetchAd(adslot);
        } catch (Throwable e) {
            AdapterLogUtils.w(TAG, StringDecoder.decode("be!tj{f!jowbmje"));
            onLoadFail(90000, StringDecoder.decode("be!tj{f!jowbmje"));
        }
    }

    private void fetchAd(UniAdSlot adSlot) {
        AdapterLogUtils.d(TAG, StringDecoder.decode("tqmbtiBe!epGfudiBe!") + Thread.currentThread().getName());
        AdapterLogUtils.d(TAG, StringDecoder.decode("joufstujujbmBe!epGfudiBe"));
        // Default slot with no size; muting follows WMUniadAdapterConstant.isMuted.
        WMAdSlot wmAdSlot = new WMAdSlot.Builder()
                .setSlotId(adSlot.getSlotId())
                .setMuted(WMUniadAdapterConstant.isMuted)
                .builder();
        // The size is applied only when both sides are positive, e.g. a 0 by 300 slot keeps the
        // unsized builder result.
        if (adWidth > 0 && adHeight > 0) {
            wmAdSlot = new WMAdSlot.Builder()
                    .setSlotId(adSlot.getSlotId())
                    .setMuted(WMUniadAdapterConstant.isMuted)
                    .setAdSize(adWidth, adHeight)
                    .builder();
        }

        // Each fetch replaces the previous WMAdInterstitial, and this adapter receives its
        // callbacks.
        wmAdInterstitial = new WMAdInterstitial(wmAdSlot, this);
        wmAdInterstitial.load();
    }

    @Override
    public boolean isReady() {
        // Returns false until fetchAd has created the ad.
        return wmAdInterstitial != null && wmAdInterstitial.isReady();
    }

    @Override
    public void destroy() {
        // The SDK destroy runs on the UI thread, and the null check happens when that task runs.
        ThreadUtils.runOnUIThread(() -> {
            if (wmAdInterstitial != null) wmAdInterstitial.destroy();
        });
    }

    @Override
    public void show(Activity activity) {
        try {
            AdapterLogUtils.i(TAG, StringDecoder.decode("joufstujujbmBe!tipx-") + (getBidType() == 1));
            // Readiness is checked on the calling thread, while the show call itself is posted to
            // the UI thread.
            if (isReady() && activity != null) {
                ThreadUtils.runOnUIThread(() -> wmAdInterstitial.show(activity));
            } else {
                // Reaching this branch with isReady() true means the activity was null, which
                // picks the first message.
                AdapterLogUtils.e(TAG, StringDecoder.decode("joufstujujbmBe!tipx!gbjm-") + (isReady() ? StringDecoder.decode("bdujwjuz!jt!ovmm") : StringDecoder.decode("xnBeJoufstujujbm!jt!ovmm")));
            }
        } catch (Throwable e) {
            // Exceptions are logged only and are not reported to the host.
            AdapterLogUtils.e(TAG, StringDecoder.decode("joufstujujbmBe!tipx!gbjm-") + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onAdRequest() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("joufstujujbmBe!poBeSfrvftu-") + (getBidType() == 1));
        // Load success and any bid price are reported from the request callback; when getBidType()
        // returns 1, the ECPM is cast to int, which drops any fraction.
        if (getBidType() == 1) {
            double price = wmAdInterstitial.getECPM();
            AdapterLogUtils.i(TAG, StringDecoder.decode("\u63e0\u6a0c\u5f38\u787d)\u6247*>") + price);
            AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\ufffd\u671f\u8f1a\u6ad3\u5f94\u5f38\u787d>") + price);
            setBidPrice((int) price);
        }
        onLoadSuccess();
    }

    @Override
    public void onExposure() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("joufstujujbmBe!poFyqptvsf-") + (getBidType() == 1));
        onAdShow();
    }

    @Override
    public void onClick() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("joufstujujbmBe!poDmjdl-") + (getBidType() == 1));
        onAdClicked();
    }

    @Override
    public void onAdClose() {
        AdapterLogUtils.i(TAG, StringDecoder.decode("joufstujujbmBe!poBeDmptf"));
        onAdClosed();
    }

    @Override
    public void onNoAd(String errMsg) {
        AdapterLogUtils.i(TAG, StringDecoder.decode("joufstujujbmBe!poOpBe-") + errMsg);
        // The SDK error text is forwarded with code 90000.
        onLoadFail(90000, errMsg);
    }

    @Override
    public void onBidFail(int winnerPrice, int errorCode) {
        // winnerPrice and errorCode are not read; the SDK gets a loss notification with null info.
        if (wmAdInterstitial != null)
            wmAdInterstitial.sendLossNotificationWithInfo(null);
    }

    @Override
    public void onBidSuccess(int winnerPrice, int secondPrice) {
        // The prices are not read; the SDK gets a win notification with null info.
        if (wmAdInterstitial != null)
            wmAdInterstitial.sendWinNotificationWithInfo(null);
    }
}
