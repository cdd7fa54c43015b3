package com.fl.saas.base.interfaces;

public interface AdViewSpreadListener extends AdViewListener {

    void onAdDisplay();

    void onAdClick(String clickId);

    void onAdClose();
}
