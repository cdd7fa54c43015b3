package com.fl.saas.base.interfaces;

public interface AdViewInterstitialListener extends AdViewListener {

    void onAdReady();

    void onAdDisplay();

    void onAdClick(String clickId);

    void onAdClosed();
}
