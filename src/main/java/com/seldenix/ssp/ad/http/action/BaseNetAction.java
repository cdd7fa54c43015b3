package com.seldenix.ssp.ad.http.action;

import com.seldenix.ssp.ad.http.HttpException;
import com.seldenix.ssp.ad.network.ResultCallback;
import com.seldenix.ssp.ad.request.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次网络请求的描述：地址、方法、参数、超时；结果转给 ResultCallback
 */
public abstract class BaseNetAction<T> extends ResponseHandler<T> {
    public Map<String, Object> params = new HashMap<>();
    // 超时（毫秒）
    public int timeout;
    public Method method;
    // POST 时以表单提交，否则为 JSON
    public boolean formBody = false;
    // 实际请求的地址（GET 时带参数）
    public String requestUrl;

    public BaseNetAction(ResultCallback<T> resultCallback, Method method, int timeout) {
        super(resultCallback);
        this.method = method;
        this.timeout = timeout;
    }

    public abstract String getUrl();

    public void setRequestUrl(String url) {
        this.requestUrl = url;
    }

    @Override
    public void onSuccess(T data) {
        if (resultCallback != null) {
            resultCallback.onSuccess(data);
        }
    }

    @Override
    public void onError(HttpException error) {
        if (resultCallback != null) {
            resultCallback.onFailure(error.getErrorCode(), error.getMessage());
        }
    }

    public enum Method {
        POST, GET
    }
}
