package com.zenvero.advista.mob.ad;

import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean.MaterialBean;
import com.zenvero.advista.entity.BidResponseEntity.SlotDataBean;

/**
 * Accessors that look only at the first ad and accept a null response, returning null, 0 or "".
 */
public class AdDataUtil {

    public static AdsBean getAdsBean(BidResponseEntity entity) {
        if (entity == null) {
            return null;
        }

        return hasValidAds(entity) ? entity.ads.get(0) : null;
    }

    public static MaterialBean getMaterialBean(BidResponseEntity entity) {
        if (entity == null) {
            return null;
        }

        AdsBean adsBean = getAdsBean(entity);
        return adsBean != null ? adsBean.material : null;
    }

    public static SlotDataBean getSlotDataBean(BidResponseEntity entity) {
        if (entity == null) {
            return null;
        }

        return entity.slotData != null ? entity.slotData : null;
    }

    /**
     * 0 when there is no usable material.
     */
    public static int getMaterialType(BidResponseEntity entity) {
        MaterialBean materialBean = getMaterialBean(entity);
        return materialBean != null ? materialBean.materialType : 0;
    }

    /**
     * A response is usable only with code 0 and a non-empty ads list; null or a nonzero code
     * short-circuits before ads is read.
     */
    public static boolean hasValidAds(BidResponseEntity entity) {
        return entity != null && entity.code == 0 && !entity.ads.isEmpty();
    }

    public static String getMaterialId(BidResponseEntity entity) {
        MaterialBean materialBean = getMaterialBean(entity);
        return materialBean != null ? materialBean.materialId : "";
    }

    public static String getTitle(BidResponseEntity entity) {
        MaterialBean materialBean = getMaterialBean(entity);
        return materialBean != null ? materialBean.title : "";
    }


}
