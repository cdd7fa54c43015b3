package com.seldenix.ssp.ad.network;

import android.net.Uri;

import com.seldenix.ssp.ad.http.action.BaseNetAction;

import java.util.Map;

/**
 * 一次请求的最终配置；GET 请求的参数拼在 url 上
 */
public class RequestConfig {
    public String url;
    public BaseNetAction.Method method;
    public Map<String, Object> params;
    public int timeout;
    public boolean formBody;

    public RequestConfig(String url, BaseNetAction.Method method, Map<String, Object> params, int timeout, boolean formBody) {
        this.method = method;
        this.params = params;
        this.timeout = timeout;
        this.formBody = formBody;
        if (method == BaseNetAction.Method.GET && params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            url = builder.build().toString();
        }
        this.url = url;
    }
}
