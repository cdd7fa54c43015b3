package com.fl.saas.ydsdk;

import android.content.Context;

import com.fl.saas.base.base.builder.InnerSpreadBuilder;

/**
 * 开屏广告: 加载成功后通过SpreadLoadListener交出SpreadAd, 由媒体决定在哪里展示
 */
public class YdSpread extends YdAdLoader {

    private YdSpread(Builder builder) {
        super(builder);
    }

    public void requestSpread() {
        request();
    }

    public static class Builder extends InnerSpreadBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public YdSpread build() {
            return new YdSpread(this);
        }
    }
}
