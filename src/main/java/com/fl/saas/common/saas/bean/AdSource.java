package com.fl.saas.common.saas.bean;

import android.text.TextUtils;

/**
 * 广告源配置
 */
public class AdSource {
    public boolean isSDKBidAd;
    public boolean isC2SBidAd;

    public int adv_id;
    public int mAdv_id;
    public String app_id;
    public String app_key;
    public String slot_id;
    public String tagid;
    public String mTagid;
    public String token;

    public String req_id;
    public String place_id;
    public String group_id;
    public String test_id;
    public String track_id;

    public int bidfloor;
    public int price;
    public String nurl;
    public String lurl;

    public int ad_style;    // 广告样式
    public int ad_type;     // 素材类型
    public int is_gromore;
    public String ext;
    public String customParameJson;

    // 激励视频（自渲染）配置，单位：秒
    public int rd_countdown;
    public int rd_type;     // 0:点击获得奖励
    public int rd_click_time;
    public int rd_skip_time;

    public boolean equalsAD(AdSource other) {
        return other != null && adv_id == other.adv_id && TextUtils.equals(tagid, other.tagid);
    }

    /**
     * 将本广告源的配置合并到target
     */
    public void copyAdConfig(AdSource target) {
        if (target == null) {
            return;
        }
        target.ad_style = ad_style;
        target.ad_type = ad_type;
        target.is_gromore = is_gromore;
        target.ext = ext;
        target.customParameJson = customParameJson;
        target.rd_countdown = rd_countdown;
        target.rd_type = rd_type;
        target.rd_click_time = rd_click_time;
        target.rd_skip_time = rd_skip_time;
        if (TextUtils.isEmpty(target.app_id)) {
            target.app_id = app_id;
        }
        if (TextUtils.isEmpty(target.app_key)) {
            target.app_key = app_key;
        }
    }

    public int getPrice() {
        return price > 0 ? price : bidfloor;
    }

    public int getECPM() {
        return getPrice();
    }

    public int getAdStyle() {
        return ad_style;
    }

    public int getAdType() {
        return ad_type;
    }

    public String getExt() {
        return ext;
    }

    public boolean isGromore() {
        return is_gromore == 1;
    }

    @Override
    public String toString() {
        return "AdSource{adv_id=" + adv_id + ", tagid='" + tagid + "', price=" + getPrice() + '}';
    }
}
