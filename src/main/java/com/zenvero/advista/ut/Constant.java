package com.zenvero.advista.ut;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 全局配置，初始化接口返回后更新
 */
public class Constant {
    // 服务地址
    public static String INIT_URL = "https://sdk-server.example/adn/v2/init";
    public static String BID_URL = "https://sdk-server.example/adn/v2/bid";
    public static String REWARD_VERIFY_URL = "https://sdk-server.example/adn/v2/reward";
    public static String IP_URL = "https://sdk-server.example/adn/v2/ip";
    public static String logReportUrl = "";

    // 隐私开关
    public static boolean IS_USE_PERSONAL_RECOMMEND = true;
    public static boolean IS_CAN_GET_GEO = true;
    public static boolean IS_CAN_GET_MAC = true;
    public static boolean IS_CAN_GET_APP_LIST = true;
    public static boolean IS_CAN_GET_WIFI_STATE = true;
    public static boolean IS_CAN_GET_IMEI = true;
    public static boolean IS_CAN_GET_OAID = true;
    public static boolean IS_CAN_GET_ANDROID_ID = true;

    // 日志与应用信息开关
    public static boolean debugLogEnabled = false;
    public static boolean logAdDetail = false;
    public static boolean replaceAppInfo = false;
    public static boolean ignoreCustomGeo = false;
    public static List<String> pairPackageNames = new ArrayList<>();

    // 开屏倒计时
    public static boolean countdownEnabled = true;
    public static int countdownSeconds = 5;
    // 插屏倒计时
    public static int defaultCountdown = 5;

    // 曝光延时（毫秒）
    public static int SPLASH_CLOSE_DELAY = 0;
    public static int INTERSTITIAL_CLOSE_DELAY = 0;
    public static int BANNER_CLOSE_DELAY = 0;
    public static long EXPOSURE_CHECK_DELAY = 0;

    // 容器最小宽度比例
    public static double minFeedsWidthRatio = 0.5;
    public static double MIN_WIDTH_RATIO = 0.5;

    // 按钮文案
    public static String shakeInteractionText = "";
    public static String clickInteractionText = "";
    public static String knowMoreText = "";
    public static String shakeKnowMoreText = "";
    public static String ctaText = "";

    // 服务端下发的其他配置
    public static int adInterval;
    public static int adTimeout;
    public static int adDelay;
    public static int adMode;
    public static int adLevel;
    public static int adLimit;
    public static int adCount;
    public static int adThreshold;
    public static int adRatio;
    public static int adStrategy;
    public static int adSwitchState;
    public static int pipeMode;
    public static int pipeFlag;
    public static int pipeOption;
}
