package com.seldenix.ssp.ad.network;

import com.google.gson.Gson;
import com.seldenix.ssp.ad.http.action.BaseNetAction;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetClient {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    // 每个请求的超时取自其 RequestConfig
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                RequestConfig config = chain.request().tag(RequestConfig.class);
                if (config == null || config.timeout <= 0) {
                    return chain.proceed(chain.request());
                }
                return chain.withConnectTimeout(config.timeout, TimeUnit.MILLISECONDS)
                        .withReadTimeout(config.timeout, TimeUnit.MILLISECONDS)
                        .withWriteTimeout(config.timeout, TimeUnit.MILLISECONDS)
                        .proceed(chain.request());
            })
            .build();

    public static Request buildRequest(RequestConfig config) {
        Request.Builder builder = new Request.Builder().url(config.url).tag(RequestConfig.class, config);
        if (config.method == BaseNetAction.Method.GET) {
            return builder.get().build();
        }
        RequestBody body;
        if (config.formBody) {
            FormBody.Builder form = new FormBody.Builder();
            if (config.params != null) {
                for (Map.Entry<String, Object> entry : config.params.entrySet()) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = form.build();
        } else {
            body = RequestBody.create(MEDIA_TYPE, new Gson().toJson(config.params));
        }
        return builder.post(body).build();
    }
}
