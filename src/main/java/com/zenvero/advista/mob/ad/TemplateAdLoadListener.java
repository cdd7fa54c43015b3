/*
 * Handles the result of an ad data load for one TemplateAd. It stores the response on the ad, and
 * when the code is 0 and valid ads exist, it records the load time and cache lifetime, checks the
 * container, and starts preloading through an AdDataCache. The preload callback marks loadFinished
 * once, prepares the ad view for feeds placements and fires onResourceReady. onAdLoaded fires
 * right after preloading starts, or at once when the response has no usable ads, but not when the
 * container check fails.
 */
package com.zenvero.advista.mob.ad;

import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.entity.ErrorMsg;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.data.AdDataCache;

class TemplateAdLoadListener implements AdDataModel.LoadListener {
    public final TemplateAd templateAd;

    public TemplateAdLoadListener(TemplateAd templateAd) {
        this.templateAd = templateAd;
    }

    @Override // com.zenvero.advista.mob.ad.AdDataModel.LoadListener
    public final void onLoadSuccess(AdDataProxy adDataProxy) {
        // Stored before any check, so an error or empty response is kept on the ad too.
        this.templateAd.adDataProxy = adDataProxy;
        if (adDataProxy.responseEntity.code == 0 && AdDataUtil.hasValidAds(adDataProxy.responseEntity)) {
            this.templateAd.loadTime = System.currentTimeMillis();
            BidResponseEntity.BudgetDataBean budgetDataBean = adDataProxy.responseEntity.budget;
            // Budget hours become milliseconds: 2 hours gives 2 * 3600 * 1000 = 7,200,000; a
            // missing budget gives 0.
            this.templateAd.cacheTimeout = (budgetDataBean != null ? budgetDataBean.hours : 0) * 3600 * 1000L;
            this.templateAd.logDataProxy.setAdDataProxy(adDataProxy);
            // When isDismissible() is false, the load ends with error 70004, and neither
            // preloading nor onAdLoaded happens.
            if (!this.templateAd.isDismissible()) {
                ALog.debug("ADVISTA", "loadAd: container size invalid");
                AdListener adListener = this.templateAd.adListener;
                if (adListener != null) {
                    adListener.onLoadError(70004, ErrorMsg.codeToMessages.get(70004));
                    return;
                }
                return;
            }
            this.templateAd.adDataCache = new AdDataCache(this.templateAd.logDataProxy.context, adDataProxy, () -> {
                ALog.debug("ADVISTA", "adDataCache preload finished");
                // Guards against the completion callback running again, so onResourceReady is
                // delivered at most once while loadFinished stays true.
                if (this.templateAd.loadFinished) {
                    ALog.debug("ADVISTA", "adDataCache preload: already ready, skip duplicate callback");
                    return;
                }
                this.templateAd.loadFinished = true;
                // Only feeds placements get their ad view prepared as soon as resources are ready.
                if (this.templateAd.spaceScene == BidRequestEntity.SpaceScene.feeds) {
                    this.templateAd.prepareAdView();
                }
                AdListener adListener = this.templateAd.adListener;
                if (adListener != null) {
                    adListener.onResourceReady();
                }
            });
            AdDataCache adDataCache = this.templateAd.adDataCache;
            // The mute setting is copied onto the cache before preload() starts.
            adDataCache.muted = this.templateAd.loadParams.isMute;
            adDataCache.preload();
        }
        AdListener adListener = this.templateAd.adListener;
        if (adListener != null) {
            adListener.onAdLoaded(this.templateAd);
        }
    }

    @Override // com.zenvero.advista.mob.ad.AdDataModel.LoadListener
    public final void onLoadError(int code, String msg) {
    }
}
