package com.seldenix.ssp.ad.http.action;

import android.os.Build;

import com.google.gson.Gson;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.cache.TimestampCache;
import com.seldenix.ssp.ad.callback.ResultCallback;
import com.seldenix.ssp.ad.request.ActionTypeToken;

/**
 * 广告请求：向广告服务器请求广告位的广告数据
 */
public class ActionConfig extends BaseNetAction<SAAllianceEngineData> {
    // 广告服务器地址
    public static String serverUrl = "https://ssp.example.com/api/ad";

    public final String requestTag;

    @SuppressWarnings("unchecked")
    public ActionConfig(SAAllianceAdParams adParams, String requestTag, int feedIndex, int loadType, ResultCallback callback, Method method) {
        super((com.seldenix.ssp.ad.network.ResultCallback) callback, method, 3000);
        this.requestTag = requestTag;
        if (adParams != null) {
            params.put("posid", adParams.getPosId());
            params.put("width", adParams.getExpressViewAcceptedWidth());
            params.put("height", adParams.getExpressViewAcceptedHeight());
        }
        params.put("crequestid", requestTag);
        params.put("feedindex", feedIndex);
        params.put("loadtype", loadType);
        params.put("os", "android");
        params.put("osv", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
    }

    public void execute() {
        start();
    }

    @Override
    public String getUrl() {
        return serverUrl;
    }

    @Override
    public void setRequestUrl(String url) {
        super.setRequestUrl(url);
        synchronized (TimestampCache.timestamps) {
            TimestampCache.timestamps.put(requestTag, System.currentTimeMillis());
        }
    }

    @Override
    public SAAllianceEngineData parseResponse(String response) {
        return new Gson().fromJson(response, new ActionTypeToken(this).getType());
    }
}
