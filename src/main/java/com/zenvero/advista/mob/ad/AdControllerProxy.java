package com.zenvero.advista.mob.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.view.BaseAdView;

import java.lang.ref.Reference;

/**
 *  广告控制器代理类，向外暴露控制广告操作类方法
 */
public class AdControllerProxy {
    /**
     * Every method delegates to this instance; the proxy holds no state of its own.
     */
    public final TemplateAd templateAd;

    public AdControllerProxy(TemplateAd templateAd) {
        this.templateAd = templateAd;
    }

    public String getRequestId() {
        return this.templateAd.requestId;
    }

    public boolean isReady() {
        return this.templateAd.loadFinished;
    }

    public boolean isShow() {
        return this.templateAd.showing;
    }

    public void setAdListener(AdListener adListener) {
        this.templateAd.adListener = adListener;
    }

    public void showAd(Activity activity) {
        this.templateAd.showAd(activity);
    }

    public void showAd() {
        // Falls back to the activity captured at load time; if it is gone, finishing or destroyed,
        // only an error is logged and nothing is shown.
        Reference<?> activityRef = this.templateAd.activityRef;
        Activity activity = activityRef != null ? (Activity) activityRef.get() : null;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            this.templateAd.showAd(activity);
            return;
        }
        ALog.error("ADVISTA", "showAd(): load activity is destroyed, please use showAd(Activity activity)");
    }

    public void closeAd() {
        this.templateAd.closeAd();
    }

    public void destroyAd() {
        this.templateAd.destroyAd();
    }

    public void showAd(ViewGroup viewGroup) {
        this.templateAd.showAd(viewGroup);
    }

    /**
     * Comes from the first ad's price; 0 when the response has no valid ads.
     */
    public int getECPM() {
        return this.templateAd.adDataProxy.getPrice();
    }

    public BaseAdView getAdView() {
        TemplateAd templateAd = this.templateAd;
        // 信息流广告在取 View 时即视为展示
        if (templateAd.spaceScene == BidRequestEntity.SpaceScene.feeds) {
            // In the feeds scene every call rebuilds the view and fires onAdShown again, so
            // callers should fetch the view once per display.
            templateAd.buildAdView();
            templateAd.showing = true;
            templateAd.onAdShown();
            ALog.debug("ADVISTA", "getAdView: feeds adView=" + templateAd.adView);
        }
        return templateAd.adView;
    }
}
