package com.fl.saas.base.adapter;

import android.content.Context;

/**
 * 广告商SDK预初始化, 由ServiceLoader从META-INF/services加载
 */
public interface AdapterPreInitialize {

    void preInit(Context context);
}
