package com.wm.wmadapteruniad;

import android.app.Activity;
import android.view.ViewGroup;

import com.talnobex.appsdkdex.ads.WMAdSplashad;
import com.talnobex.common.Ilistener.XAdSplashListener;
import com.talnobex.common.bean.WMAdSlot;
import com.talnobex.common.utils.ThreadUtils;
import com.wm.uniad.uniwa;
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
        if(adSlot==null||adSlot.getSlotId()==null||adSlot.getSlotId().isEmpty()){
            AdapterLogUtils.e(TAG,uniwa.uniwa("qptJe\u7621\u7589"));
            onLoadFail(90000,uniwa.uniwa("qptJe\u7621\u7589"));
            return;
        }
        if(activity == null){
            AdapterLogUtils.e(TAG,uniwa.uniwa("bdujwjuz\u5e7b\u8abb"));
            onLoadFail(90000,uniwa.uniwa("bdujwjuz\u5e7b\u8abb"));
            return;
        }
        try {
            adWidth = adSlot.getWidth();
            adHeight = adSlot.getHeight();
            AdapterLogUtils.d(TAG, uniwa.uniwa("beXjeui>") + adWidth + uniwa.uniwa("-beIfjhiu>") + adHeight);
            fetchAd(adSlot);
        }catch (Throwable e){
            AdapterLogUtils.w(TAG,uniwa.uniwa("be!tj{f!jowbmje"));
            onLoadFail(90000,uniwa.uniwa("be!tj{f!jowbmje"));
        }
    }

    void fetchAd(UniAdSlot adSlot) {
        AdapterLogUtils.d(TAG, uniwa.uniwa("tqmbtiBe!epGfudiBe!") + Thread.currentThread().getName());
        WMAdSlot.Builder adSlotBuilder = new WMAdSlot.Builder()
                .setSlotId(adSlot.getSlotId());
        if (adWidth > 0 && adHeight > 0) {
            adSlotBuilder.setAdSize(adWidth, adHeight);
        }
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
            AdapterLogUtils.d(TAG, uniwa.uniwa("tqmbtiBe!tipx"));
            if (isReady() && container != null) {
                if (ThreadUtils.isUIThread(uniwa.uniwa("tipx"))) {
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
                AdapterLogUtils.e(TAG, uniwa.uniwa("tqmbtiBe!tipx!gbjm-") + uniwa.uniwa(!isReady() ? "XNTqmbtiBe!jt!ovmm" : "wjfxHspvq!jt!ovmm"));
            }
        }catch (Throwable e){
            AdapterLogUtils.e(TAG, uniwa.uniwa("tqmbtiBe!tipx!gbjm-") + e);
        }
    }

    @Override
    public void onExposure() {
        AdapterLogUtils.d(TAG, uniwa.uniwa("tqmbtiBe!poFyqptvsf"));
        onAdShow();
    }

    @Override
    public void onClick() {
        AdapterLogUtils.d(TAG, uniwa.uniwa("tqmbtiBe!poDmjdl"));
        onAdClicked();
    }

    @Override
    public void onAdDismissed() {
        AdapterLogUtils.d(TAG, uniwa.uniwa("tqmbtiBe!poBeEjtnjttfe"));
        removeAd();
        onAdClosed();
    }

    @Override
    public void onNoAd(String errorMsg) {
        AdapterLogUtils.d(TAG, uniwa.uniwa("poOpBe!") + errorMsg);
        onLoadFail(90000, errorMsg);
    }

    @Override
    public void onAdRequest() {
        int bidType = getBidType();
        AdapterLogUtils.d(TAG, uniwa.uniwa("tqmbtiBe!poBeSfrvftu") + bidType);
        if (bidType == 1) {
            try {
                double ecpm = wmAdSplashad.getECPM();
                AdapterLogUtils.i(TAG, uniwa.uniwa("\u63e0\u6a0c\u5f38\u787d)\u6247*>") + ecpm);
                AdapterLogUtils.i(TAG, uniwa.uniwa("\ufffd\ufffd\ufffd\u671f\u8f1a\u6ad3\u5f94\u5f38\u787d>") + ecpm);
                setBidPrice((int) ecpm);
            } catch (Exception e) {
                AdapterLogUtils.e(TAG, uniwa.uniwa("\u5f38\u787d\u9bff\u8faf\u6972\u9d66\ufffdfdqn!>") + e);
            }
        }
        onLoadSuccess();
    }

    @Override
    public void onBidSuccess(int winnerPrice, int secondPrice) {
        super.onBidSuccess(winnerPrice, secondPrice);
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
        ThreadUtils.runOnUIThread(() -> {
            if (wmAdSplashad != null) wmAdSplashad.destroy();
        });
    }

    public void removeAd() {
        if (viewGroup != null) viewGroup.removeAllViews();
    }
}
