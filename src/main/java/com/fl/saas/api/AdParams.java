package com.fl.saas.api;

/**
 * 媒体请求广告的参数
 */
public class AdParams {

    private final String key;
    private final boolean useSurfaceView;

    public AdParams(String key, boolean useSurfaceView) {
        this.key = key;
        this.useSurfaceView = useSurfaceView;
    }

    public String getKey() {
        return key;
    }

    public boolean isUseSurfaceView() {
        return useSurfaceView;
    }
}
