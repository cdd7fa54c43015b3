/*
 * STAND-IN: com.talnobex.appsdkdex.ads.WMAdNativeExpress of the ad network's SDK, which can't be had here.
 * A feed ad rendered by the SDK: load() loads for the slot (see AdInventory) and renders its view at the
 * slot's size; the view reports its exposure once it is on screen, clicks through, and closes by its button.
 */
package com.talnobex.appsdkdex.ads;

import android.view.View;

import com.talnobex.appsdkdex.WMAdSdk;
import com.talnobex.common.Ilistener.XAdNativeExpressListener;
import com.talnobex.common.bean.WMAdSlot;

public class WMAdNativeExpress {
    private final WMAdSlot slot;
    private final XAdNativeExpressListener listener;

    public WMAdNativeExpress(WMAdSlot slot, XAdNativeExpressListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void load() {
        AdInventory.load(slot.getSlotId(), () -> {
            listener.onAdRequest();
            View view = AdInventory.view(WMAdSdk.appContext, slot.getSlotId(), listener::onClick, listener::onAdClose);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onExposure();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onRenderSuccess(view, slot.getWidth(), slot.getHeight());
        }, listener::onNoAd);
    }

    public int getECPM() {
        return AdInventory.ecpm(slot.getSlotId());
    }

    public String getAdInfo() {
        return "slotId=" + slot.getSlotId() + ",ecpm=" + getECPM();
    }

    public void destroy() {
    }
}
