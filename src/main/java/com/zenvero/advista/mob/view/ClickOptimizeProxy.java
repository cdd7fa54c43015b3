package com.zenvero.advista.mob.view;

import android.view.View;

import com.zenvero.advista.mob.ad.AdDataProxy;

/**
 * 跳过/关闭按钮的点击处理：不会产生用户没有做出的广告点击，
 * 用户点击跳过或关闭时按原有的关闭流程关闭广告
 */
public class ClickOptimizeProxy {
    public View adView;
    public AdDataProxy adDataProxy;
    public BaseAdView.OptimizeClickCallback listener;
    public Object database;
    public Runnable pendingClick;
    public boolean delayPending;
    public long startTime;

    public ClickOptimizeProxy(BaseAdView adView, AdDataProxy adDataProxy, boolean optimizeEnabled, boolean isShake,
                              int adWidth, int adHeight, int clickWidth, int clickHeight, int clickLeft, int clickTop,
                              BaseAdView.OptimizeClickCallback listener) {
        this.adView = adView;
        this.adDataProxy = adDataProxy;
        this.listener = listener;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * @param isCloseButton 用户点击了跳过或关闭按钮
     */
    public final void optimizeClick(boolean isCloseButton) {
        if (!isCloseButton) {
            return;
        }
        if (listener != null) {
            listener.onResult(false);
        }
        if (adView instanceof BaseAdView && ((BaseAdView) adView).templateAd != null) {
            ((BaseAdView) adView).templateAd.onCloseClicked();
        }
    }

    public final void resumeDelayedClick() {
    }
}
