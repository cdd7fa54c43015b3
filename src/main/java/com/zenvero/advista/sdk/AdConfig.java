package com.zenvero.advista.sdk;

/**
 * SDK 配置：调试开关、个性化推荐与隐私数据的获取权限，以及媒体自行传入的设备信息
 */
public class AdConfig {
    private boolean debug;
    private boolean usePersonalRecommend = true;
    private boolean canGetGeo = true;
    private boolean canGetMac = true;
    private boolean canGetAppList = true;
    private boolean canGetWifiState = true;
    private boolean canGetImei = true;
    private boolean canGetOaid = true;
    private boolean canGetAndroidId = true;
    private String androidId;
    private String imei;
    private String oaid;
    private String mac;
    private String geo;

    public boolean isDebug() {
        return debug;
    }

    public boolean isUsePersonalRecommend() {
        return usePersonalRecommend;
    }

    public boolean isCanGetGeo() {
        return canGetGeo;
    }

    public boolean isCanGetMac() {
        return canGetMac;
    }

    public boolean isCanGetAppList() {
        return canGetAppList;
    }

    public boolean isCanGetWifiState() {
        return canGetWifiState;
    }

    public boolean isCanGetImei() {
        return canGetImei;
    }

    public boolean isCanGetOaid() {
        return canGetOaid;
    }

    public boolean isCanGetAndroidId() {
        return canGetAndroidId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getOaid() {
        return oaid;
    }

    public String getMac() {
        return mac;
    }

    // "纬度,经度"
    public String getGeo() {
        return geo;
    }

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setUsePersonalRecommend(boolean use) {
            config.usePersonalRecommend = use;
            return this;
        }

        public Builder setCanGetGeo(boolean can) {
            config.canGetGeo = can;
            return this;
        }

        public Builder setCanGetMac(boolean can) {
            config.canGetMac = can;
            return this;
        }

        public Builder setCanGetAppList(boolean can) {
            config.canGetAppList = can;
            return this;
        }

        public Builder setCanGetWifiState(boolean can) {
            config.canGetWifiState = can;
            return this;
        }

        public Builder setCanGetImei(boolean can) {
            config.canGetImei = can;
            return this;
        }

        public Builder setCanGetOaid(boolean can) {
            config.canGetOaid = can;
            return this;
        }

        public Builder setCanGetAndroidId(boolean can) {
            config.canGetAndroidId = can;
            return this;
        }

        public Builder setAndroidId(String androidId) {
            config.androidId = androidId;
            return this;
        }

        public Builder setImei(String imei) {
            config.imei = imei;
            return this;
        }

        public Builder setOaid(String oaid) {
            config.oaid = oaid;
            return this;
        }

        public Builder setMac(String mac) {
            config.mac = mac;
            return this;
        }

        public Builder setGeo(String geo) {
            config.geo = geo;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
