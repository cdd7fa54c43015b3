package com.fl.saas.common.listener;

import org.json.JSONObject;

public interface SdkBidListener {

    void onSuccess(JSONObject obj);

    void onFailed(String msg);
}
