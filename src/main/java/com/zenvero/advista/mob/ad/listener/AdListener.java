package com.zenvero.advista.mob.ad.listener;

import com.zenvero.advista.mob.ad.TemplateAd;

/**
 * 模板广告回调
 */
public interface AdListener {
    void onAdLoaded(TemplateAd templateAd);

    void onResourceReady();

    void onLoadError(int code, String msg);

    void onShowError(int code, String msg);

    void onAdExposure();

    void onAdClicked();

    void onAdClosed();

    void onAdSkipped();
}
