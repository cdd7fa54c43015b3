/*
 * Implements a template ad for the interstitial scene that renders a `PopupAdView`. After the base
 * close handling, it reads the slot's popup close behavior and either closes the ad right away or
 * sets `pendingShow`. `pendingShow` then decides whether `pauseAdView` passes through to the base
 * class.
 */
package com.zenvero.advista.mob.ad;

import android.app.Activity;

import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.view.PopupAdView;
import com.zenvero.advista.sdk.AdLoadParams;

public class PopupAd extends TemplateAd {
    public PopupAd(Activity activity, String requestId, AdLoadParams adLoadParams, AdListener adListener) {
        super(activity, requestId, BidRequestEntity.SpaceScene.interstitial, adLoadParams, adListener);
    }

    @Override
    public final void createAdView(TemplateAd templateAd) {
        this.adView = new PopupAdView(this.activity, this.loadParams, this.adDataProxy, this.adDataModel, templateAd);
        ALog.debug("ADVISTA", "PopupAd renderView");
    }

    @Override
    public final void applyCloseBehavior() {
        // Stays 0 when there is no response or no slot data, and that 0 is then compared against
        // the behavior values below.
        int closeBehavior = 0;
        super.applyCloseBehavior();
        BidResponseEntity bidBeanIn = this.adDataProxy.responseEntity;
        if (bidBeanIn != null) {
            BidResponseEntity.SlotDataBean slotDataBeanIn = AdDataUtil.getSlotDataBean(bidBeanIn);
            if (slotDataBeanIn != null) {
                closeBehavior = slotDataBeanIn.popupCloseBehavior;
            }
        }
        // A value matching none of the three behaviors leaves `pendingShow` unchanged.
        if (closeBehavior == AdsTemplate.SplashBehavior.CLOSE_NONE.getValue()) {
            closeAd();
        } else if (closeBehavior == AdsTemplate.SplashBehavior.PAUSE_COUNT_DOWN.getValue()) {
            this.pendingShow = false;
        } else if (closeBehavior == AdsTemplate.SplashBehavior.COUNT_DOWN_CONTINUE.getValue()) {
            this.pendingShow = true;
        }
    }

    @Override
    public final void pauseAdView() {
        // When `pendingShow` is true, pausing is skipped entirely.
        if (!this.pendingShow) {
            super.pauseAdView();
        }
    }
}
