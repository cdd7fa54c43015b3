package com.wm.wmadapteruniad.constants;

import com.talnobex.common.bean.WMLocation;

/**
 * 适配器参数：初始化时从宿主的配置和隐私设置中解析
 */
public class WMUniadAdapterConstant {
    public static final String NETWORK_SDK_VERSION = "1.0.0";

    public static String appKey;
    public static String appToken;
    public static String wxAppId;
    public static boolean debug = false;
    public static boolean enablePersonalized = true;
    public static boolean isMuted = false;

    public static boolean isCanUseLocation = true;
    public static boolean isCanUsePhoneState = true;
    public static boolean isCanUseOaid = true;
    public static boolean isCanUseBootId = true;
    public static boolean isCanUseInstallPackages = true;
    public static boolean isCanUseWifiState = true;
    public static boolean isCanUseNetworkState = true;
    public static boolean isCanUseWriteExternal = true;
    public static boolean isCanUseAppList = true;
    public static boolean isCanUsePermissionRecordAudio = true;

    public static String devImei;
    public static String devOaid;
    public static String devMacAddress;
    public static WMLocation wmLocation;
    public static String adLogoUrl;
}
