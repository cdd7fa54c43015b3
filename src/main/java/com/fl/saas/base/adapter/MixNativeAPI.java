package com.fl.saas.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.common.saas.bean.AdSource;

/**
 * 原生广告adapter接口
 */
public interface MixNativeAPI {

    MixNativeAPI setContext(Context context);

    MixNativeAPI setAdSource(AdSource adSource);

    MixNativeAPI setAdId(String appId, String posId);

    MixNativeAPI setAdParams(AdParams adParams);

    MixNativeAPI setLoadListener(NativeLoadListener listener);

    void load(Activity activity);

    void setCache();

    void clearCache();

    void destroy();
}
