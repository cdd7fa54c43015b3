package com.seldenix.ssp.ad.network;

/**
 * 网络请求结果回调（主线程）
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
