/*
 * Adapts the SDK's splash ad to the UniAdCustomSplashLoader contract. load checks the slot and
 * activity, and fetchAd requests an ad sized from the slot. SDK events arriving through
 * XAdSplashListener are forwarded to the loader's onLoadSuccess, onLoadFail, onAdShow, onAdClicked
 * and onAdClosed. show places the ad in a container on the UI thread and remembers that container
 * so dismissal can clear it. In bidding mode the ad's eCPM becomes the bid price before success is
 * reported, and bid outcomes are sent back as win or loss notifications.
 */
package com.wm.wmadapteruniad;

import android.app.Activity;
import android.view.ViewGroup;

import com.talnobex.appsdkdex.ads.WMAdSplashad;
import com.talnobex.common.Ilistener.XAdSplashListener;
import com.talnobex.common.bean.WMAdSlot;
import com.talnobex.common.utils.ThreadUtils;
import com.wm.uniad.StringDecoder;
import com.wm.wmadapteruniad.utils.AdapterLogUtils;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;

public class WMSplashAdapter extends UniAdCustomSplashLoader implements XAdSplashListener {

    private static final String TAG = WMSplashAdapter.class.getSimpleName();

    private WMAdSplashad wmAdSplashad;

    private int adWidth;
    private int adHeight;

    private ViewGroup viewGroup;

    @Override
    public void load(Activity activity, UniAdSlot adSlot) {
        // The slot id is checked before the activity. Both failures use code 90000, the same code
        // this class uses for every load failure.
        if(adSlot==null||adSlot.getSlotId()==null||adSlot.getSlotId().isEmpty()){
            AdapterLogUtils.e(TAG,StringDecoder.decode("qptJe\u7621\u7589"));
            onLoadFail(90000,StringDecoder.decode("qptJe\u7621\u7589"));
            return;
        }
        if(activity == null){
            AdapterLogUtils.e(TAG,StringDecoder.decode("bdujwjuz\u5e7b\u8abb"));
            onLoadFail(90000,StringDecoder.decode("bdujwjuz\u5e7b\u8abb"));
            return;
        }
        // A throw while reading the size or starting the request is reported as a load failure
        // rather than escaping load.
        try {
            adWidth = adSlot.getWidth();
            adHeight = adSlot.getHeight();
            AdapterLogUtils.d(TAG, StringDecoder.decode("beXjeui>") + adWidth + StringDecoder.decode("-beIfjhiu>") + adHeight);
            fetchAd(adSlot);
        }catch (Throwable e){
            AdapterLogUtils.w(TAG,StringDecoder.decode("be!tj{f!jowbmje"));
            onLoadFail(90000,StringDecoder.decode("be!tj{f!jowbmje"));
        }
    }

    void fetchAd(UniAdSlot adSlot) {
        AdapterLogUtils.d(TAG, StringDecoder.decode("tqmbtiBe!epGfudiBe!") + Thread.currentThread().getName());
        WMAdSlot.Builder adSlotBuilder = new WMAdSlot.Builder()
                .setSlotId(adSlot.getSlotId());
        // A size is sent only when both sides are positive. For example, 0 by 1920 sends no size
        // at all.
        if (adWidth > 0 && adHeight > 0) {
            adSlotBuilder.setAdSize(adWidth, adHeight);
        }
        // Each fetch replaces the stored splash object, so isReady, show, destroy and the bid
        // notifications all act on the most recent request.
        wmAdSplashad = new WMAdSplashad();
        wmAdSplashad.load(adSlotBuilder.builder(), this);
    }

    @Override
    public boolean isReady() {
        if (wmAdSplashad == null) return false;
        return wmAdSplashad.isReady();
    }

    @Override
    public void show(ViewGroup container) {
        try {
            viewGroup = container;
            AdapterLogUtils.d(TAG, StringDecoder.decode("tqmbtiBe!tipx"));
            // If the ad is not ready or the container is null, nothing is shown and the loader is
            // not told, apart from the log line below.
            if (isReady() && container != null) {
                if (ThreadUtils.isUIThread(StringDecoder.decode("tipx"))) {
                    wmAdSplashad.show(container);
                } else {
                    ThreadUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            wmAdSplashad.show(container);
                        }
                    });
                }
            } else {
                // The not-ready message is chosen when isReady is false. Otherwise the container
                // must have been null.
                AdapterLogUtils.e(TAG, StringDecoder.decode("tqmbtiBe!tipx!gbjm-") + StringDecoder.decode(!isReady() ? "XNTqmbtiBe!jt!ovmm" : "wjfxHspvq!jt!ovmm"));
            }
        }catch (Throwable e){
            AdapterLogUtils.e(TAG, StringDecoder.decode("tqmbtiBe!tipx!gbjm-") + e);
        }
    }

    @Override
    public void onExposure() {
        AdapterLogUtils.d(TAG, StringDecoder.decode("tqmbtiBe!poFyqptvsf"));
        onAdShow();
    }

    @Override
    public void onClick() {
        AdapterLogUtils.d(TAG, StringDecoder.decode("tqmbtiBe!poDmjdl"));
        onAdClicked();
    }

    @Override
    public void onAdDismissed() {
        AdapterLogUtils.d(TAG, StringDecoder.decode("tqmbtiBe!poBeEjtnjttfe"));
        // The container is cleared before onAdClosed, so the loader is told only after the ad's
        // views are gone.
        removeAd();
        onAdClosed();
    }

    @Override
    public void onNoAd(String errorMsg) {
        AdapterLogUtils.d(TAG, StringDecoder.decode("poOpBe!") + errorMsg);
        onLoadFail(90000, errorMsg);
    }

    @Override
    public void onAdRequest() {
        // Only bid type 1 sets a price. Any other type reports success without one.
        int bidType = getBidType();
        AdapterLogUtils.d(TAG, StringDecoder.decode("tqmbtiBe!poBeSfrvftu") + bidType);
        if (bidType == 1) {
            try {
                double ecpm = wmAdSplashad.getECPM();
                AdapterLogUtils.i(TAG, StringDecoder.decode("\u63e0\u6a0c\u5f38\u787d)\u6247*>") + ecpm);
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\ufffd\u671f\u8f1a\u6ad3\u5f94\u5f38\u787d>") + ecpm);
                // The cast truncates, so an eCPM of 12.9 bids 12. If getECPM throws, onLoadSuccess
                // below still runs without a bid price being set.
                setBidPrice((int) ecpm);
            } catch (Exception e) {
                AdapterLogUtils.e(TAG, StringDecoder.decode("\u5f38\u787d\u9bff\u8faf\u6972\u9d66\ufffdfdqn!>") + e);
            }
        }
        onLoadSuccess();
    }

    @Override
    public void onBidSuccess(int winnerPrice, int secondPrice) {
        super.onBidSuccess(winnerPrice, secondPrice);
        // The base class is updated first, then the SDK is notified with null extra info.
        if (wmAdSplashad != null) wmAdSplashad.sendWinNotificationWithInfo(null);
    }

    @Override
    public void onBidFail(int winnerPrice, int errorCode) {
        super.onBidFail(winnerPrice, errorCode);
        if (wmAdSplashad != null) wmAdSplashad.sendLossNotificationWithInfo(null);
    }

    @Override
    public void onAdZoomOut() {

    }

    @Override
    public void onAdZoomOutClick() {

    }

    @Override
    public void onAdZoomOutDismissed() {

    }

    @Override
    public void destroy() {
        // The destroy is posted to the UI thread, so the null check runs there, at the time the
        // post executes.
        ThreadUtils.runOnUIThread(() -> {
            if (wmAdSplashad != null) wmAdSplashad.destroy();
        });
    }

    /**
     * Removes every child of the container last passed to show, not only the ad's view. It does
     * nothing if show was never called.
     */
    public void removeAd() {
        if (viewGroup != null) viewGroup.removeAllViews();
    }
}
