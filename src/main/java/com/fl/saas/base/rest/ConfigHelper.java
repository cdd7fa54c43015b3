package com.fl.saas.base.rest;

import android.text.TextUtils;

import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.json.Yson;

import org.json.JSONObject;

/**
 * 广告位配置
 */
public class ConfigHelper {

    private static volatile ConfigHelper instance;

    public static ConfigHelper getInstance() {
        if (instance == null) {
            synchronized (ConfigHelper.class) {
                if (instance == null) {
                    instance = new ConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 解析广告位配置，保留原始Json以便复制
     */
    public AdPlace handleData(JSONObject json, String op, String placeId) {
        AdPlace adPlace = new Yson().fromJson(AdPlace.class, json.toString());
        if (adPlace == null) {
            LogcatUtil.e("config parse failed, op:" + op + ", placeId:" + placeId);
            return null;
        }
        if (TextUtils.isEmpty(adPlace.place_id)) {
            adPlace.place_id = placeId;
        }
        adPlace.setSourceStr(json.toString());
        return adPlace;
    }
}
