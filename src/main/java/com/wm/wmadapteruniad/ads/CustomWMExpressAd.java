package com.wm.wmadapteruniad.ads;

import android.view.View;

import com.talnobex.appsdkdex.ads.WMAdNativeExpress;

import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

/**
 * 网迈信息流广告：SDK已渲染好的广告视图
 */
public class CustomWMExpressAd extends UniAdCustomNativeAd {
    private final WMAdNativeExpress wmAdNativeExpress;
    private final View expressView;

    public CustomWMExpressAd(WMAdNativeExpress wmAdNativeExpress, View expressView) {
        this.wmAdNativeExpress = wmAdNativeExpress;
        this.expressView = expressView;
    }

    @Override
    public void render() {
        onRenderSuccess();
    }

    @Override
    public View getNativeAd() {
        return expressView;
    }

    @Override
    public void destroy() {
        if (wmAdNativeExpress != null) wmAdNativeExpress.destroy();
    }
}
