package com.zenvero.advista.entity;

/**
 * 初始化接口的响应数据
 */
public class BaseEntity {
    /**
     * Fields that are never set keep Java defaults: 0, false or null.
     */
    public int code;
    // 日志上报地址
    public String logStoreUrl;
    public String ip;
    // 配对的应用包名，逗号分隔
    public String pairPackageNames;
    /**
     * This is null when the response has no pipeData, so check for null before reading its fields.
     */
    public PipeDataBean pipeData;
    public AdConfigurationBean adConfiguration;

    /**
     * Being static, this nested class can be created without an outer BaseEntity.
     */
    public static class PipeDataBean {
        public String appId;
        public String localAppName;
        public String localAppPackage;
        public String appName;
        public String appPackage;
        public String ver;
        public String blockAppVers;
        public String blockSdkVers;
        public boolean appListEnabled;
        public boolean settingReplacePackage;
        public boolean detailLogSwitch;
        public boolean debugLogSwitch;
        public int pipeMode;
        public int pipeFlag;
        public int pipeOption;
    }

    public static class AdConfigurationBean {
        public boolean splashAutoClose;
        public int splashAutoCloseCountdown;
        public int interstitialExposureTm;
        public int nativeExposureTm;
        public int splashExposureTm;
        public String ctaShakeButtonText;
        public String ctaNativeButtonText;
        public String ctaNoShakeButtonText;
        public String ctaInterstitialButtonText;
        public double templateMinImpression;
        public double selfDrawMinImpression;
        public int interval;
        public int timeout;
        public int delay;
        public int mode;
        public int level;
        public int limit;
        public int count;
        public int threshold;
        public int ratio;
        public int strategy;
        public int switchState;
    }
}
