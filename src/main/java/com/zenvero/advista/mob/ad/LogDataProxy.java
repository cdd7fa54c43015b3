/*
 * Collects string parameters for ad log events and turns them into a JSON object built on top of
 * the device info. `fillAdParams` copies fields from an `AdDataProxy`'s bid response into
 * `logParams`. `toJson` writes every stored entry, while `toSelectedJson` writes only a fixed
 * subset. Both add `dtime`, the milliseconds since `startTime`, which callers set. `logParams`
 * persists across calls, so a later value for a key overwrites an earlier one.
 */
package com.zenvero.advista.mob.ad;

import android.content.Context;
import android.text.TextUtils;

import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.DeviceUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class LogDataProxy {
    public final Context context;
    /**
     * Raw map whose values are always strings; `toJson` and `toSelectedJson` cast each value to
     * `String` when reading it.
     */
    public final HashMap logParams = new HashMap();
    /**
     * Not set here; if no caller sets it, it stays 0 and `dtime` equals the current epoch
     * milliseconds.
     */
    public long startTime;

    public LogDataProxy(Context context) {
        this.context = context;
    }

    /**
     * A null or empty value is dropped rather than stored, so an earlier value for the same key
     * stays in place instead of being cleared.
     */
    public final void addParam(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            this.logParams.put(key, value);
        }
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The device info replaces the empty object; if `getDeviceInfo` throws, logging
            // continues with the empty object.
            json = DeviceUtils.getDeviceInfo(this.context,0);
        } catch (Exception e) {
        }
        try {
            // Any exception stops the loop, and the partly filled object is still returned after
            // the error is reported.
            for (String key : (Set<String>) this.logParams.keySet()) {
                if (!TextUtils.isEmpty((String) this.logParams.get(key))) {
                    json.put(key, this.logParams.get(key));
                }
            }
            // Example: with `startTime` 1000 and a current time of 1500, `dtime` is the string
            // "500". It is recomputed on every call.
            json.put("dtime", (System.currentTimeMillis() - this.startTime) + "");
        } catch (Exception e2) {
            LogUtils.reportErrorAsync(LogDataProxy.class.getSimpleName(), e2);
        }
        return json;
    }

    public final JSONObject toSelectedJson() {
        // Only these five keys are copied, and any that are missing or empty are skipped.
        String[] keys = new String[]{"spos_type", "spos_id", "aecpm", "c_request_id", "click_scene"};
        JSONObject json = new JSONObject();
        try {
            json = DeviceUtils.getDeviceInfo(this.context,0);
        } catch (Exception e) {
        }
        try {
            for (String key : keys) {
                if (!TextUtils.isEmpty((String) this.logParams.get(key))) {
                    json.put(key, this.logParams.get(key));
                }
            }
            json.put("dtime", (System.currentTimeMillis() - this.startTime) + "");
        } catch (Exception e2) {
            LogUtils.reportErrorAsync(LogDataProxy.class.getSimpleName(), e2);
        }
        return json;
    }

    public final void setAdDataProxy(AdDataProxy adDataProxy) {
        fillAdParams(adDataProxy);
    }

    /**
     * Rebuilds the JSON on each call, so `dtime` reflects the time of this call.
     */
    public final JSONObject getParams() {
        return toJson();
    }

    /**
     * `spos_type`, `load_type` and `request_type` all receive the same material type value.
     * Calling this again overwrites keys with new non-empty values and keeps older values for keys
     * that now come back empty.
     */
    public final void fillAdParams(AdDataProxy adDataProxy) {
        addParam("spos_id", adDataProxy.getSlotId());
        addParam("spos_type", AdDataUtil.getMaterialType(adDataProxy.responseEntity) + "");
        HashMap hashMap = this.logParams;
        StringBuilder stringBuilder = new StringBuilder();
        BidResponseEntity bidBeanIn = adDataProxy.responseEntity;
        int adCount = 0;
        // Price of the first ad, or 0 when the response has no valid ads. For example, a first ad
        // priced 120 gives "120". The value is put directly, so even "0" is stored.
        stringBuilder.append((AdDataUtil.hasValidAds(bidBeanIn) && !bidBeanIn.ads.isEmpty() ? bidBeanIn.ads.get(0).price  : 0)  + "");
        hashMap.put("spos_price", stringBuilder.toString());
        HashMap hashMap2 = this.logParams;
        StringBuilder stringBuilder2 = new StringBuilder();
        BidResponseEntity bidBeanIn2 = adDataProxy.responseEntity;
        // `count` is the size of the ads list, or "0" when the list is empty.
        if (!bidBeanIn2.ads.isEmpty()) {
            adCount = bidBeanIn2.ads.size();
        }
        stringBuilder2.append(adCount  + "");
        hashMap2.put("count", stringBuilder2.toString());
        addParam("load_type", AdDataUtil.getMaterialType(adDataProxy.responseEntity) + "");
        addParam("c_request_id", adDataProxy.getBidId());
        addParam("request_type", AdDataUtil.getMaterialType(adDataProxy.responseEntity) + "");
        addParam("aecpm", adDataProxy.getPrice() + "");
        // Material and interaction details are only reported when enabled
        if (AdDataUtil.hasValidAds(adDataProxy.responseEntity) && Constant.logAdDetail) {
            addParam("murl", adDataProxy.getImageUrl());
            BidResponseEntity.AdsBean.MaterialBean materialBean = AdDataUtil.getMaterialBean(adDataProxy.responseEntity);
            // A missing material gives an empty description, which `addParam` drops, so no `desc`
            // key is written.
            addParam("desc", materialBean != null ? materialBean.description : "");
            BidResponseEntity.AdsBean adsBeanIn = AdDataUtil.getAdsBean(adDataProxy.responseEntity);
            BidResponseEntity.AdsBean.BtnInteractionInfoBean btnInteractionInfoBean = null;
            addParam("deeplink", adsBeanIn != null && adsBeanIn.btnInteractionInfo != null ? adsBeanIn.btnInteractionInfo.deeplink  : "");
            adsBeanIn = AdDataUtil.getAdsBean(adDataProxy.responseEntity);
            addParam("ldp", adsBeanIn != null && adsBeanIn.btnInteractionInfo != null ? adsBeanIn.btnInteractionInfo.landingPageUrl  : "");
            hashMap = this.logParams;
            StringBuilder stringBuilder3 = new StringBuilder();
            adsBeanIn = AdDataUtil.getAdsBean(adDataProxy.responseEntity);
            if (adsBeanIn != null) {
                btnInteractionInfoBean = adsBeanIn.btnInteractionInfo;
            }
            // `ldptype` defaults to "0" when there is no ads bean or interaction info.
            stringBuilder3.append((btnInteractionInfoBean != null ? btnInteractionInfoBean.ldpType : 0)  + "");
            hashMap.put("ldptype", stringBuilder3.toString());
            BidResponseEntity.SlotDataBean slotDataBeanIn = AdDataUtil.getSlotDataBean(adDataProxy.responseEntity);
            // The slot's destroy flag is written as "1" or "0"; a missing slot counts as "0".
            addParam("isDestroy", (slotDataBeanIn != null && slotDataBeanIn.isDestroy)  ? "1" : "0");
            HashMap hashMap3 = this.logParams;
            StringBuilder stringBuilder4 = new StringBuilder();
            slotDataBeanIn = AdDataUtil.getSlotDataBean(adDataProxy.responseEntity);
            stringBuilder4.append((slotDataBeanIn != null ? slotDataBeanIn.clickArea : 0) + "");
            hashMap3.put("clickArea", stringBuilder4.toString());
            // A fixed template id, the same for every ad.
            addParam("tempid", "1100001");
            hashMap = this.logParams;
            stringBuilder2 = new StringBuilder();
            BidResponseEntity.SlotDataBean slotDataBeanIn2 = AdDataUtil.getSlotDataBean(adDataProxy.responseEntity);
            stringBuilder2.append((slotDataBeanIn2 != null ? slotDataBeanIn2.groupFilterId : 0) + "");
            hashMap.put("group_filter_id", stringBuilder2.toString());
            // These three tag values come from stored device values; any that are empty are
            // skipped.
            addParam("tagCode", DeviceUtils.getStoredValue("app_package"));
            addParam("tagVer", DeviceUtils.getStoredValue("ver"));
            addParam("tagName", DeviceUtils.getStoredValue("app_name"));
        }
    }
}
