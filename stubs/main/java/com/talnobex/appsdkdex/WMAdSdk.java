/*
 * STAND-IN: com.talnobex.appsdkdex.WMAdSdk, the entry of the ad network's SDK, which can't be had here.
 * init succeeds when the app's key and token are given; the SDK then keeps the app's context and
 * answers its common layer (ConstantInfo) from the privacy controller the app handed in.
 */
package com.talnobex.appsdkdex;

import android.content.Context;
import android.text.TextUtils;

import com.talnobex.common.utils.ConstantInfo;

public class WMAdSdk {
    /** The app's context once init succeeded; null before. */
    public static Context appContext;

    private final Builder builder;
    private final Context context;

    private WMAdSdk(Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    public interface IInitCallback {
        void onFail(String msg);

        void onSuccess();
    }

    public void init(IInitCallback callback) {
        if (TextUtils.isEmpty(builder.key) || TextUtils.isEmpty(builder.token)) {
            callback.onFail("key or token is empty");
            return;
        }
        ConstantInfo.privateController = builder.controller;
        appContext = context.getApplicationContext();
        callback.onSuccess();
    }

    public static class Builder {
        private String key;
        private String token;
        private WMCustomPrivateController controller;

        public Builder setkey(String key) {
            this.key = key;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setWXAppId(String wxAppId) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder enableCrashHandle(boolean enable) {
            return this;
        }

        public Builder enableHiddenApiExemptions(boolean enable) {
            return this;
        }

        public Builder enableSensor(boolean enable) {
            return this;
        }

        public Builder enablePersonalized(boolean enable) {
            return this;
        }

        public Builder setPrivateController(WMCustomPrivateController controller) {
            this.controller = controller;
            return this;
        }

        public WMAdSdk build(Context context) {
            return new WMAdSdk(this, context);
        }
    }
}
