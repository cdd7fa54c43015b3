/*
 * Implements a template ad for the splash scene that renders a `SplashAdView`. The constructor
 * stores the load timeout in the device cache. After the base close handling, the slot's splash
 * close behavior either closes the ad or sets `pendingShow`, which `pauseAdView` checks before
 * pausing.
 */
package com.zenvero.advista.mob.ad;

import android.app.Activity;

import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.view.SplashAdView;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.util.DeviceUtils;

public class SplashAd extends TemplateAd {
    public SplashAd(Activity activity, String requestId, AdLoadParams adLoadParams, AdListener adListener) {
        super(activity, requestId, BidRequestEntity.SpaceScene.splash, adLoadParams, adListener);
        // A positive timeout is stored as its string, for example 3000 becomes "3000"; zero or a
        // negative value stores "5000". Each new `SplashAd` overwrites the cached value.
        if (adLoadParams.loadTimeOut > 0) {
            DeviceUtils.putCache("splashLoadTimeout", adLoadParams.loadTimeOut + "");
        } else {
            DeviceUtils.putCache("splashLoadTimeout", "5000");
        }
    }

    @Override
    public final void createAdView(TemplateAd templateAd) {
        ALog.debug("ADVISTA", "splashAd renderView");
        this.adView = new SplashAdView(this.activity, this.loadParams, this.adDataProxy, this.adDataModel, templateAd);
    }

    @Override
    public final void applyCloseBehavior() {
        super.applyCloseBehavior();
        int value;
        BidResponseEntity bidBeanIn = this.adDataProxy.responseEntity;
        // Unlike the popup ad, a response without slot data defaults to `PAUSE_COUNT_DOWN`; only a
        // missing response gives 0.
        if (bidBeanIn == null) {
            value = 0;
        } else {
            value = AdsTemplate.SplashBehavior.PAUSE_COUNT_DOWN.getValue();
            BidResponseEntity.SlotDataBean slotDataBeanIn = AdDataUtil.getSlotDataBean(bidBeanIn);
            if (slotDataBeanIn != null) {
                value = slotDataBeanIn.splashCloseBehavior;
            }
        }
        // A value matching none of the three behaviors leaves `pendingShow` unchanged.
        if (value == AdsTemplate.SplashBehavior.CLOSE_NONE.getValue()) {
            closeAd();
        } else if (value == AdsTemplate.SplashBehavior.PAUSE_COUNT_DOWN.getValue()) {
            this.pendingShow = false;
        } else if (value == AdsTemplate.SplashBehavior.COUNT_DOWN_CONTINUE.getValue()) {
            this.pendingShow = true;
        }
    }

    @Override
    public final void pauseAdView() {
        // When `pendingShow` is true, pausing is skipped.
        if (!this.pendingShow) {
            super.pauseAdView();
        }
    }
}
