/*
 * Loads one express feed ad for the host's native loader. load checks the slot and activity,
 * converts the slot size from pixels to dp, builds a WMAdSlot and starts a WMAdNativeExpress
 * request, and that request's listener does the rest. When the ad renders, the SDK view is wrapped
 * in a CustomWMExpressAd, a bid price is set when getBidType() returns 1, and a one-item list goes
 * to onLoadSuccess. Later click, exposure and close callbacks are forwarded to that wrapper, which
 * is the state the listener methods share. Each failure path reports code 90000 through
 * onLoadFail.
 */
package com.wm.wmadapteruniad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talnobex.appsdkdex.ads.WMAdNativeExpress;
import com.talnobex.common.Ilistener.XAdNativeExpressListener;
import com.talnobex.common.bean.WMAdSlot;
import com.talnobex.common.utils.Utils;
import com.wm.uniad.StringDecoder;
import com.wm.wmadapteruniad.ads.CustomWMExpressAd;
import com.wm.wmadapteruniad.utils.AdapterLogUtils;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 网迈EXPRESS自定义适配器
 */
public class WMExpressAdapter extends UniAdCustomNativeAdLoader {
    private static String TAG = WMExpressAdapter.class.getSimpleName();

    private WMAdNativeExpress wmAdNativeExpress;
    /**
     * Set only in onRenderSuccess and null until a view has rendered, so the event callbacks below
     * check it for null first.
     */
    private CustomWMExpressAd customWMExpressAd;
    /**
     * Slot size in dp, filled in by load from the pixel values of the UniAdSlot; both stay 0 until
     * then.
     */
    private int widthDp = 0;
    private int heightDp = 0;
    private Context context;

    @Override
    public void load(Activity activity, UniAdSlot adslot) {
        // The slot checks run before the activity check, so a call with both missing reports the
        // slot message.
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

        try {
            // The application context is kept, not the activity; here it is used only for the
            // px-to-dp conversion.
            context = activity.getApplicationContext();
            widthDp = Utils.px2dip(context, adslot.getWidth());
            heightDp = Utils.px2dip(context, adslot.getHeight());
        } catch (Throwable e) {
            AdapterLogUtils.e(TAG, StringDecoder.decode("\u9bff\u8faf\u6c7b\u6c39\u6403\u75b1\u6f43\u6e79"));
            onLoadFail(90000, StringDecoder.decode("\u9bff\u8faf\u6c7b\u6c39\u6403\u75b1\u6f43\u6e79"));
            return;
        }

        WMAdSlot adSlot = new WMAdSlot.Builder()
                .setSlotId(adslot.getSlotId())
                .setAdSize(widthDp, heightDp)
                .builder();

        // The listener reads the wmAdNativeExpress field, which is assigned here before load()
        // starts the request.
        wmAdNativeExpress = new WMAdNativeExpress(adSlot, new XAdNativeExpressListener() {
            @Override
            public void onAdRequest() {
                // Only logs the current ECPM and ad info; success is not reported until rendering
                // finishes.
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\u648b\u9c38\u7c83\u7251\u62e0\u671f\u9c44\ufffd\u63b4\u6c47\u6c96\u897b!fdqn>") + wmAdNativeExpress.getECPM());
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\u648b\u9c38\u7c83\u7251\u62e0\u671f\u9c44\ufffd\u63b4\u6c47\u6c96\u897b!hfuBeJogp>") + wmAdNativeExpress.getAdInfo());
            }

            @Override
            public void onRenderSuccess(View view, int width, int height) {
                // A render that returns no view counts as a failed load, so the host still gets a
                // result.
                if (view == null) {
                    onLoadFail(90000, StringDecoder.decode("\ufffd\ufffd\u648b\u75b1\u73af\u5e7b\u8abb"));
                    return;
                }
                List uniAdDataList = new ArrayList<>();
                customWMExpressAd = new CustomWMExpressAd(wmAdNativeExpress, view);

                // When getBidType() returns 1, the SDK ECPM becomes the bid price; the int cast
                // truncates, so 12.9 becomes 12.
                if (getBidType() == 1) {
                    double price = wmAdNativeExpress.getECPM();
                    AdapterLogUtils.i(TAG, StringDecoder.decode("\u63e0\u6a0c\u5f38\u787d)\u6247*>") + price);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\ufffd\u671f\u8f1a\u6ad3\u5f94\u5f38\u787d>") + price);
                    setBidPrice((int) price);
                }
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\u648b\u7e73\u7814\u7251\u62e0"));
                uniAdDataList.add(customWMExpressAd);
                // The list passed to the host always holds exactly one ad.
                onLoadSuccess(uniAdDataList);
            }

            @Override
            public void onClick() {
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\u648b\u80fa\u623c"));
                // Clicks that arrive before a successful render are only logged.
                if (null != customWMExpressAd) {
                    customWMExpressAd.onAdClicked();
                }
            }

            @Override
            public void onExposure() {
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\u648b\u6c96\u897b"));
                if (null != customWMExpressAd) {
                    customWMExpressAd.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\u648b\u61b4\ua62e"));
                if (null != customWMExpressAd) {
                    // An empty string is passed as the close argument.
                    customWMExpressAd.onAdClosed("");
                }
            }

            @Override
            public void onNoAd(String errMsg) {
                AdapterLogUtils.i(TAG, StringDecoder.decode("\u7577\u6271\ufffd\ufffd\u648b\u9c38\u7c83\u6972\u9d66\ufffd\ufffd\ufffd\u671f;!poOpBe-") + errMsg);
                // The SDK message is forwarded unchanged with code 90000.
                onLoadFail(90000, errMsg);
            }

            @Override
            public void onADIsVideo(boolean isVideo) {
                // The video flag is only logged and does not change how the ad is handled.
                AdapterLogUtils.i(TAG, StringDecoder.decode("\ufffd\ufffd\u648b\u9c38\u7c83\u7251\u62e0\ufffd\u7670\u6467\u9a07\ua8d2") + isVideo);
            }
        });
        // Starts the request; all results arrive through the listener above.
        wmAdNativeExpress.load();
    }
}
