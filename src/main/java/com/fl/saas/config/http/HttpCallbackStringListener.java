package com.fl.saas.config.http;

public interface HttpCallbackStringListener {
    void onSuccess(String result);

    void onError(Exception e);

    void onJump(String url);
}
