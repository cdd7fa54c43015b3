package com.fl.saas.base.type;

import com.fl.saas.base.adapter.AdViewVideoAdapter;

/**
 * 广告类型, 按adapter的基类区分
 */
public enum AdType {
    RewardVideo(AdViewVideoAdapter.class);

    private final Class<?> adapterClass;

    AdType(Class<?> adapterClass) {
        this.adapterClass = adapterClass;
    }

    public static AdType getType(Class<?> adapterClass) {
        for (AdType adType : values()) {
            if (adType.adapterClass.isAssignableFrom(adapterClass)) {
                return adType;
            }
        }
        return null;
    }
}
