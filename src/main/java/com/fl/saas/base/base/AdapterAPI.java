package com.fl.saas.base.base;

/**
 * 广告商adapter接口
 */
public interface AdapterAPI {

    /**
     * 请求广告
     */
    void load();

    /**
     * 广告加载完成, 交给媒体
     */
    void showAd();

    void destroy();
}
