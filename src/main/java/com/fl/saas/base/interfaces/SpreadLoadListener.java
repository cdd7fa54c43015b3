package com.fl.saas.base.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 开屏广告加载成功后交出可展示的广告
 */
public interface SpreadLoadListener {

    void onADLoaded(SpreadAd ad);

    interface SpreadAd {

        int getEcpm();

        boolean isAdReady();

        boolean isSpread();

        void show(ViewGroup container);

        void show(Activity activity, ViewGroup container);

        AdMaterial.AdMaterialData getAdMaterialData();
    }
}
