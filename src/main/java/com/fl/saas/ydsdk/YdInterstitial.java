package com.fl.saas.ydsdk;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.adapter.AdViewVideoAdapter;
import com.fl.saas.base.base.builder.InnerVideoBuilder;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;

/**
 * 插屏广告: 加载成功回调onAdReady, 媒体调用show展示
 */
public class YdInterstitial extends YdAdLoader {

    private YdInterstitial(Builder builder) {
        super(builder);
    }

    public void requestInterstitial() {
        request();
    }

    public void show(Activity activity) {
        if (getAdapter() instanceof AdViewVideoAdapter) {
            ((AdViewVideoAdapter) getAdapter()).showVideoAd(activity);
        }
    }

    public static class Builder extends InnerVideoBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public Builder setInterstitialListener(AdViewInterstitialListener listener) {
            return setListener(listener);
        }

        public YdInterstitial build() {
            return new YdInterstitial(this);
        }
    }
}
