package com.fl.saas.base.interfaces;

/**
 * 广告素材
 */
public interface AdMaterial {

    AdMaterialData getAdMaterialData();

    interface AdMaterialData {
        String getData();

        String getAdvVer();
    }
}
