package com.zenvero.advista.mob.ad;

import android.content.Context;

import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean.LogoInfoBean;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean.MaterialBean;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean.MaterialBean.ImagesBean;
import com.zenvero.advista.entity.BidResponseEntity.SlotDataBean;

import java.util.List;

// 数据代理层：请求响应数据打包类
public class AdDataProxy {

    /**
     * Set once; when it is null the price, bid, slot and expiry getters return their empty
     * defaults.
     */
    public final Context context;
    public final BidResponseEntity responseEntity;

    public AdDataProxy(Context context, BidResponseEntity responseEntity) {
        this.context = context;
        this.responseEntity = responseEntity;
    }

    /**
     * Only the first ad is examined; ads is read directly, so it must be non-null whenever
     * slotData is present.
     */
    public final boolean hasImageMaterial() {
        //如果slotData为null，直接返回false
        BidResponseEntity bidResponseEntity = responseEntity;
        BidResponseEntity.SlotDataBean slotDataBean = bidResponseEntity.slotData;
        if (slotDataBean == null) {
            return false;
        }
        //如果类型不是VIDEO 且images不为空，返回true，否则为false
        return slotDataBean.materialType != AdsTemplate.MaterialType.VIDEO.getValue()
                && !bidResponseEntity.ads.isEmpty()
                && bidResponseEntity.ads.get(0).material != null
                && bidResponseEntity.ads.get(0).material.images != null
                && !bidResponseEntity.ads.get(0).material.images.isEmpty();
    }

    /**
     * IMAGE_AND_VIDEO counts here and also passes hasImageMaterial, so a mixed slot can report
     * both image and video material.
     */
    public final boolean hasVideoMaterial() {
        //如果slotData为null，直接返回false
        BidResponseEntity bidResponseEntity = responseEntity;
        BidResponseEntity.SlotDataBean slotDataBean = bidResponseEntity.slotData;
        if (slotDataBean == null) {
            return false;
        }
        //如果类型为VIDEO或IMAGE_AND_VIDEO 且videos不为空，返回true，否则为false
        return (slotDataBean.materialType == AdsTemplate.MaterialType.VIDEO.getValue() ||
                slotDataBean.materialType == AdsTemplate.MaterialType.IMAGE_AND_VIDEO.getValue())
                && !bidResponseEntity.ads.isEmpty()
                && bidResponseEntity.ads.get(0).material != null
                && bidResponseEntity.ads.get(0).material.videos != null
                && !bidResponseEntity.ads.get(0).material.videos.isEmpty();
    }

    /**
     * The first ad's material type is compared with the request scene code, so the two must use
     * the same numbering; no usable material yields 0.
     */
    public final boolean isFeedsScene() {
        int materialType = AdDataUtil.getMaterialType(responseEntity);
        return materialType == BidRequestEntity.SpaceScene.feeds.value;
    }

    /**
     * Only the first ad's price counts, and the int cast truncates it.
     */
    public final int getPrice() {
        BidResponseEntity responseEntity = this.responseEntity;
        if(!AdDataUtil.hasValidAds(responseEntity)) {
            return 0;
        }
        List<AdsBean> ads = responseEntity.ads;
        if(!ads.isEmpty()) {
            return (int) ads.get(0).price;
        }

        return 0;
    }

    public final String getBidId() {
        return responseEntity == null ? null : responseEntity.bidId;
    }

    /**
     * Returns "" when there is no response or slot data; otherwise slotId is passed through as is.
     */
    public final String getSlotId() {
        if (responseEntity == null) {
            return "";
        }

        SlotDataBean slotDataBean = AdDataUtil.getSlotDataBean(responseEntity);
        if (slotDataBean != null) {
            return slotDataBean.slotId;
        }

        return "";
    }

    /**
     * 0 when there is no response or slot data; this value becomes maxAgeMillis for queued
     * deep-link tracks.
     */
    public final long getExpireTime() {
        if (responseEntity == null) {
            return 0;
        }

        SlotDataBean slotDataBean = AdDataUtil.getSlotDataBean(responseEntity);
        if (slotDataBean != null) {
            return slotDataBean.expireTime;
        }

        return 0;
    }

    /**
     * First image of the first ad only; "" when ads are invalid or there is no material or image.
     */
    public final String getImageUrl() {
        MaterialBean materialBean = AdDataUtil.getMaterialBean(responseEntity);
        if (materialBean == null) {
            return "";
        }

        List<ImagesBean> images = materialBean.images;
        return images == null || images.isEmpty() ? "" : images.get(0).url;
    }

    public final String getLogoText() {
        AdsBean adsBean = AdDataUtil.getAdsBean(responseEntity);
        LogoInfoBean logoInfo = adsBean != null ? adsBean.logoInfo : null;
        return logoInfo != null ? logoInfo.text : "";
    }

    public final String getLogoImageUrl() {
        AdsBean adsBean = AdDataUtil.getAdsBean(responseEntity);
        LogoInfoBean logoInfo = adsBean != null ? adsBean.logoInfo : null;
        LogoInfoBean.LogoImageBean logoImage = logoInfo != null ? logoInfo.logoImage : null;
        return logoImage != null ? logoImage.url : "";
    }

    /**
     * Cover of the first video of the first ad; "" when ads are invalid or there is no video.
     */
    public final String getVideoCoverUrl() {
        BidResponseEntity adResponse = responseEntity;
        if(!AdDataUtil.hasValidAds(adResponse)) {
            return "";
        }
        MaterialBean materialBean = adResponse.ads.get(0).material;
        if(materialBean == null || materialBean.videos == null || materialBean.videos.isEmpty()) {
            return "";
        } else {
            return  materialBean.videos.get(0).coverUrl;
        }
    }

    /**
     * Same checks as getVideoCoverUrl, but returns the url of the entry's nested video.
     */
    public final String getVideoUrl() {
        BidResponseEntity adResponse = responseEntity;
        if(!AdDataUtil.hasValidAds(adResponse)) {
            return "";
        }
        MaterialBean materialBean = adResponse.ads.get(0).material;
        if(materialBean == null || materialBean.videos == null || materialBean.videos.isEmpty()) {
            return "";
        } else {
            return  materialBean.videos.get(0).video.url;
        }
    }

}
