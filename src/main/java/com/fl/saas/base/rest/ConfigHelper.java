package com.fl.saas.base.rest;

import android.text.TextUtils;

import com.fl.saas.common.listener.SdkBidListener;
import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.utils.AesUtils;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.json.Yson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 广告位配置
 */
public class ConfigHelper {

    /**
     * 广告位配置地址
     */
    public static String CONFIG_URL = "https://tracker.example/sdk/config";
    /**
     * SDK竞价地址
     */
    public static String BID_URL = "https://tracker.example/sdk/bid";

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

    /**
     * 拉取广告位配置
     */
    public void requestAdPlace(String key, boolean isHot, AdPlaceListener listener) {
        try {
            JSONObject request = new JSONObject();
            request.put("key", key);
            request.put("is_hot", isHot);
            post(CONFIG_URL, request, new SdkBidListener() {
                @Override
                public void onSuccess(JSONObject obj) {
                    AdPlace adPlace = handleData(obj, "request", key);
                    if (adPlace == null) {
                        listener.onFailed("config parse failed");
                        return;
                    }
                    adPlace.isHot = isHot;
                    listener.onSuccess(adPlace);
                }

                @Override
                public void onFailed(String msg) {
                    listener.onFailed(msg);
                }
            });
        } catch (Exception e) {
            listener.onFailed(e.getMessage());
        }
    }

    /**
     * SDK竞价: 上报各竞价广告源的token, 服务端返回胜出的广告
     */
    public void reqSDKBid(List<AdSource> bidSources, String key, String reqId, int apiTimeout, SdkBidListener listener) {
        try {
            JSONObject request = new JSONObject();
            request.put("key", key);
            request.put("req_id", reqId);
            request.put("timeout", apiTimeout);
            JSONArray sources = new JSONArray();
            for (AdSource adSource : bidSources) {
                JSONObject source = new JSONObject();
                source.put("adv_id", adSource.adv_id);
                source.put("tagid", adSource.tagid);
                source.put("app_id", adSource.app_id);
                source.put("token", adSource.token);
                sources.put(source);
            }
            request.put("bid_sources", sources);
            post(BID_URL, request, listener);
        } catch (Exception e) {
            listener.onFailed(e.getMessage());
        }
    }

    private void post(String url, JSONObject request, SdkBidListener listener) {
        AdHttpUtils.getInstance().doPost(url, AesUtils.encrypt(request.toString()), new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String result) {
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                } catch (Exception e) {
                    LogcatUtil.e("response parse failed: " + url + ", " + e.getMessage());
                    listener.onFailed("response parse failed:" + e.getMessage());
                    return;
                }
                listener.onSuccess(obj);
            }

            @Override
            public void onError(Exception e) {
                listener.onFailed(e.getMessage());
            }

            @Override
            public void onJump(String url) {
                listener.onFailed("unexpected redirect:" + url);
            }
        });
    }

    public interface AdPlaceListener {
        void onSuccess(AdPlace adPlace);

        void onFailed(String msg);
    }
}
