/*
 * Sets up an ad SDK and starts ad loads once setup has succeeded. init checks the context and
 * repeat calls and applies the caller's privacy settings; startInit then posts app parameters to
 * the server. The reply passes through handleInitResponse, an optional IPv4 lookup, applyInitData,
 * an optional OAID fetch and finishInit, which reports success to the InitListener. Server
 * settings are copied into static fields of Constant, DeviceUtils and LogUtils for the rest of the
 * SDK to read. The static initialized flag is set when the server answers with code 0 and cleared
 * by failInitResponse, and every load method checks it before tagging its request with a fresh id
 * and starting the ad object.
 */
package com.zenvero.advista.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zenvero.advista.AdvistaCrashHandler;
import com.zenvero.advista.entity.BaseEntity;
import com.zenvero.advista.entity.ErrorMsg;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogManager;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdRequest;
import com.zenvero.advista.mob.ad.AdResponse;
import com.zenvero.advista.mob.ad.FeedsAd;
import com.zenvero.advista.mob.ad.PopupAd;
import com.zenvero.advista.mob.ad.RewardVideoAd;
import com.zenvero.advista.mob.ad.SplashAd;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.ad.listener.RewardAdListener;
import com.zenvero.advista.mob.ad.self.NativeAdListener;
import com.zenvero.advista.mob.ad.self.SelfRenderAd;
import com.zenvero.advista.net.HttpUtil;
import com.zenvero.advista.oaid.DeviceIdentifier;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.DeviceUtils;
import com.zenvero.advista.util.PreferenceUtils;
import com.zenvero.advista.util.SysInfoUtils;
import com.zenvero.advista.util.Utils;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvistaSdk {
    /**
     * Set at the start of each full init call; finishInit subtracts it from the current time to
     * report how long init took.
     */
    public long                          initStartTime;
    /**
     * Built by finishInit from the collection flags in effect at that moment; a later init call
     * that reaches the server reports it again before sending its request.
     */
    public String                        configSummary;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile AdvistaSdk    instance;
    /**
     * True from the moment the server accepts init, before the rest of the reply is applied, until
     * failInitResponse clears it; every load method refuses to start while it is false, and init
     * uses it to answer or refuse a repeat call.
     */
    public static volatile boolean       initialized;
    /**
     * Overwritten by saveCustomParams from the caller's AdConfig, so it keeps this value only
     * while no AdConfig has been given.
     */
    public static boolean                debug       = true;

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private AdvistaSdk() {}

    /**
     * Get SDK version.
     */
    public static String geVersion() {
        return "1.8.3";
    }

    /**
     * Get SDK instance.
     */
    public static AdvistaSdk getInstance() {
        // The first check avoids taking the lock once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AdvistaSdk.class) {
                if (instance == null) {
                    instance = new AdvistaSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize SDK.
     *
     * @param appid app id
     * @param ctx your application context
     */
    public void init(String appid, Application ctx, InitListener initListener) {
        // Passes no AdConfig, so saveCustomParams is skipped and the collection flags in Constant
        // keep whatever values they already hold.
        init(appid, ctx, null, initListener);
    }

    /**
     * Sends the init request to the ad server.
     *
     * @param appid  app id
     * @param ctx      your application context
     * @param adConfig ad config
     */
    public final void startInit(final String appid, Application ctx, AdConfig adConfig,
                           final InitListener initListener) {
        // Caches the caller's appid before the request; applyInitData later replaces it with the
        // appId the server returns, and that is the value later init calls compare against.
        DeviceUtils.putCache("appid", appid);
        // An exception while building the parameters or the request ends in the catch below with
        // code 10001; once execute is called, the outcome arrives through one of the two callbacks
        // instead.
        try {
            JSONObject params = AdRequest.buildAppParams(ctx, appid);
            HttpUtil.PostRequestBuilder builder =
                    new HttpUtil.PostRequestBuilder(Constant.INIT_URL);
            builder.body = params.toString();
            // Any reply the server sends, whatever its code, goes to handleInitResponse; a
            // transport failure goes to reportInitFailure.
            builder.successCallback =
                    response ->
                            handleInitResponse(ctx, adConfig, initListener, response);
            builder.failureCallback = (code, msg) -> reportInitFailure(ctx, initListener, code, msg);
            builder.execute();
        } catch (Exception e) {
            LogUtils.reportDebug(ctx, 1, 0, Utils.getStackTraceSummary(e));
            ALog.logException("ADVISTA", "Failed to create init request", e);
            initListener.onInitFailed(10001, "Failed to create init request");
        }
    }

    public final void handleInitResponse(Context ctx, AdConfig adConfig, InitListener initListener,
                                    String response) {
        try {
            BaseEntity baseEntity = AdResponse.parseResponse(response);
            // The log endpoint is updated before the code is checked, so even a rejected reply can
            // redirect later log reports.
            if (!TextUtils.isEmpty(baseEntity.logStoreUrl)) {
                Constant.logReportUrl = baseEntity.logStoreUrl;
            }
            // Code 0 means accepted; any other code is mapped through ErrorMsg.resolveCode for the
            // listener and reported with its message.
            if (baseEntity.code == 0) {
                // Set before the remaining settings are applied, so load calls made in the
                // meantime already pass the check; an exception while applying the reply clears it
                // again through failInitResponse.
                initialized = true;
                DeviceUtils.logId = UUID.randomUUID().toString();
                DeviceUtils.lastTime = System.currentTimeMillis();
                // The first-run timestamp is written only when getOneTime returns empty, so a
                // value that already exists is not replaced by later inits.
                if (TextUtils.isEmpty(DeviceUtils.getOneTime())) {
                    DeviceUtils.saveValue("onetime", "" + System.currentTimeMillis());
                }

                AdvistaCrashHandler crashHandler = AdvistaCrashHandler.instance;
                Context appCtx = ctx.getApplicationContext();
                // The current default handler is read before the crash handler is installed;
                // swapping these two lines would make the crash handler its own previous handler.
                crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                crashHandler.context = appCtx;

                // When the server reports the device IP, it is saved and the settings are applied
                // at once; otherwise an IPv4 lookup runs first, and Ipv4InitCallback applies the
                // same settings whether the lookup succeeds or fails.
                if (!TextUtils.isEmpty(baseEntity.ip)) {
                    DeviceUtils.saveValue("ip", baseEntity.ip);
                    applyInitData(ctx, baseEntity, initListener);
                } else {
                    SysInfoUtils.fetchIpv4(new Ipv4InitCallback(this, ctx, adConfig, baseEntity,
                            initListener));
                }
            } else {
                LogUtils.reportDebug(ctx, 1, 0, ErrorMsg.getMessage(baseEntity.code));
                ALog.error("ADVISTA", "initialize failed,code:" + ErrorMsg.resolveCode(baseEntity.code)
                        + ",msg:" + ErrorMsg.getMessage(baseEntity.code));
                initListener.onInitFailed(ErrorMsg.resolveCode(baseEntity.code),
                        ErrorMsg.getMessage(baseEntity.code));
                LogUtils.reportFailure(ctx, ErrorMsg.getMessage(baseEntity.code));
            }
        } catch (Exception e) {
            // Any exception here, including one from a malformed reply or from applyInitData,
            // fails init and resets initialized.
            failInitResponse(ctx, initListener, e);
        }
    }

    // A reply that cannot be applied fails the init, so that the next init runs again
    static void failInitResponse(Context ctx, InitListener initListener, Exception e) {
        initialized = false;
        LogUtils.reportDebug(ctx, 1, -1, Utils.getStackTraceSummary(e));
        LogUtils.reportErrorAsync("AdvistaSdk", e);
        ALog.logException("ADVISTA", "Error processing initialization response", e);
        // The listener gets code 10001 here whatever the exception was.
        initListener.onInitFailed(10001, "Initialization response processing failed");
        LogUtils.reportFailure(ctx, "Response processing error: " + e.getMessage());
    }

    /**
     * The listener receives 10001 for every transport failure, and an empty message is replaced by
     * ErrorMsg's text for 60010.
     */
    public static void reportInitFailure(Context ctx, InitListener initListener, int code,
                                          String msg) {
        LogUtils.reportDebug(ctx, 1, -1, msg);
        String message = msg;
        if (TextUtils.isEmpty(msg)) {
            message = ErrorMsg.messages.get(60010);
        }
        ALog.error("ADVISTA", "initialize failed,code:10001,msg:" + message);
        initListener.onInitFailed(10001, message);
        LogUtils.reportFailure(ctx, "");
    }

    /**
     * Copies the server's settings into static Constant fields, the device cache and the log
     * rules, then either fetches the OAID or finishes init. Most fields are overwritten as sent;
     * only the guarded ones below keep their earlier value when the server sends nothing. An
     * exception here propagates to the caller, which turns it into an init failure.
     */
    public final void applyInitData(Context ctx, BaseEntity baseEntity, InitListener initListener) {
        DeviceUtils.putCache("appid", baseEntity.pipeData.appId);
        Constant.adInterval = baseEntity.adConfiguration.interval;
        Constant.adTimeout = baseEntity.adConfiguration.timeout;
        Constant.adDelay = baseEntity.adConfiguration.delay;
        Constant.adMode = baseEntity.adConfiguration.mode;
        Constant.adLevel = baseEntity.adConfiguration.level;
        Constant.adLimit = baseEntity.adConfiguration.limit;
        Constant.adCount = baseEntity.adConfiguration.count;
        Constant.adThreshold = baseEntity.adConfiguration.threshold;
        Constant.adRatio = baseEntity.adConfiguration.ratio;
        // The server can only turn app-list collection off: if the caller's settings already
        // disabled it, the server's value is ignored, so it never becomes true here.
        if (Constant.IS_CAN_GET_APP_LIST) {
            Constant.IS_CAN_GET_APP_LIST = baseEntity.pipeData.appListEnabled;
        }
        if (!TextUtils.isEmpty(baseEntity.pairPackageNames)) {
            // Splits on commas without trimming, e.g. "a,b" gives ["a", "b"] and "a, b" gives
            // ["a", " b"]; the result is a fixed-size list backed by the split array.
            Constant.pairPackageNames = Arrays.asList(baseEntity.pairPackageNames.split(","));
        }
        Constant.pipeMode = baseEntity.pipeData.pipeMode;
        Constant.adStrategy = baseEntity.adConfiguration.strategy;
        Constant.adSwitchState = baseEntity.adConfiguration.switchState;
        Constant.pipeFlag = baseEntity.pipeData.pipeFlag;
        Constant.pipeOption = baseEntity.pipeData.pipeOption;
        Constant.replaceAppInfo = baseEntity.pipeData.settingReplacePackage;
        Constant.logAdDetail = baseEntity.pipeData.detailLogSwitch;
        Constant.debugLogEnabled = baseEntity.pipeData.debugLogSwitch;

        // 广告展示配置，未下发的保持默认值
        BaseEntity.AdConfigurationBean adConfiguration = baseEntity.adConfiguration;
        // Auto-close is taken as sent, but the countdown changes only for a positive value: 5 sets
        // it to 5, while 0 keeps the previous countdownSeconds. The close delays below are
        // overwritten even when the server sent nothing.
        Constant.countdownEnabled = adConfiguration.splashAutoClose;
        if (adConfiguration.splashAutoCloseCountdown > 0) {
            Constant.countdownSeconds = adConfiguration.splashAutoCloseCountdown;
        }
        Constant.SPLASH_CLOSE_DELAY = adConfiguration.splashExposureTm;
        Constant.INTERSTITIAL_CLOSE_DELAY = adConfiguration.interstitialExposureTm;
        Constant.BANNER_CLOSE_DELAY = adConfiguration.nativeExposureTm;
        Constant.EXPOSURE_CHECK_DELAY = adConfiguration.nativeExposureTm;
        // The shake button text replaces both shake labels; each CTA text here changes only when
        // the server sends a non-empty one.
        if (!TextUtils.isEmpty(adConfiguration.ctaShakeButtonText)) {
            Constant.shakeInteractionText = adConfiguration.ctaShakeButtonText;
            Constant.shakeKnowMoreText = adConfiguration.ctaShakeButtonText;
        }
        if (!TextUtils.isEmpty(adConfiguration.ctaNoShakeButtonText)) {
            Constant.clickInteractionText = adConfiguration.ctaNoShakeButtonText;
        }
        if (!TextUtils.isEmpty(adConfiguration.ctaInterstitialButtonText)) {
            Constant.knowMoreText = adConfiguration.ctaInterstitialButtonText;
        }
        if (!TextUtils.isEmpty(adConfiguration.ctaNativeButtonText)) {
            Constant.ctaText = adConfiguration.ctaNativeButtonText;
        }
        // Both minimums change only for positive values, so 0 or a negative value keeps the
        // current setting.
        if (adConfiguration.templateMinImpression > 0) {
            Constant.minFeedsWidthRatio = adConfiguration.templateMinImpression;
        }
        if (adConfiguration.selfDrawMinImpression > 0) {
            Constant.MIN_WIDTH_RATIO = adConfiguration.selfDrawMinImpression;
        }

        DeviceUtils.putCache("app_package", baseEntity.pipeData.appPackage);
        DeviceUtils.putCache("app_name", baseEntity.pipeData.appName);
        DeviceUtils.putCache("ver", baseEntity.pipeData.ver);

        DeviceUtils.putCache("local_app_name", baseEntity.pipeData.localAppName);
        DeviceUtils.putCache("local_app_version", null);
        DeviceUtils.putCache("local_app_package", baseEntity.pipeData.localAppPackage);

        // Rebuild the log report rules from the JSON arrays delivered by the server
        String sdkVersionRulesJson = baseEntity.pipeData.blockSdkVers;
        String appVersionRulesJson = baseEntity.pipeData.blockAppVers;
        // Both rule lists are rebuilt together under LogUtils.rulesLock, so code holding the same
        // lock never sees one list cleared while the other is still old.
        synchronized (LogUtils.rulesLock) {
            try {
                LogUtils.sdkVersionRules.clear();
                LogUtils.appVersionRules.clear();
                JSONArray sdkVersionArray = null;
                // An empty or unparsable string leaves the array null; a parse error is reported,
                // and the other list is still filled.
                if (!TextUtils.isEmpty(sdkVersionRulesJson)) {
                    try {
                        sdkVersionArray = new JSONArray(sdkVersionRulesJson);
                    } catch (Exception e) {
                        LogUtils.reportErrorAsync("LogUtils",
                                new Exception("Failed to parse JSON array: " + sdkVersionRulesJson, e));
                    }
                }
                JSONArray appVersionArray = null;
                if (!TextUtils.isEmpty(appVersionRulesJson)) {
                    try {
                        appVersionArray = new JSONArray(appVersionRulesJson);
                    } catch (Exception e) {
                        LogUtils.reportErrorAsync("LogUtils",
                                new Exception("Failed to parse JSON array: " + appVersionRulesJson, e));
                    }
                }
                LogUtils.fillRules(sdkVersionArray, LogUtils.sdkVersionRules);
                LogUtils.fillRules(appVersionArray, LogUtils.appVersionRules);
            } catch (Exception e) {
                LogUtils.sdkVersionRules.clear();
                LogUtils.appVersionRules.clear();
                LogUtils.reportErrorAsync("LogUtils", e);
            }
        }

        // The OAID is fetched only when collection is allowed and the application context is an
        // Application. OaidInitCallback calls finishInit on both success and failure, and an
        // exception while starting the fetch finishes init at once.
        if (Constant.IS_CAN_GET_OAID) {
            try {
                if (ctx.getApplicationContext() instanceof Application) {
                    Application app = (Application) ctx.getApplicationContext();
                    DeviceIdentifier.register(app);
                    SysInfoUtils.fetchOaid(ctx, new OaidInitCallback(this, ctx, initListener));
                }
            } catch (Exception e) {
                LogUtils.reportErrorAsync("AdvistaSdk", e);
                ALog.logException("ADVISTA", "Error during OAID initialization", e);
                finishInit(ctx, initListener);
            }
        } else {
            finishInit(ctx, initListener);
        }
    }

    /**
     * Reports success to the listener first and then sends the startup reports. Exceptions,
     * including any thrown by the listener, are logged and do not become an init failure;
     * initialized is not changed here.
     */
    public final void finishInit(Context ctx, InitListener initListener) {
        try {
            initListener.onInitSuccess();
            LogUtils.reportDebug(ctx, 1, 0, "");
            // Time since init began, e.g. a start at 1000 ms and a finish at 1450 ms reports 450.
            LogUtils.reportDuration(ctx, System.currentTimeMillis() - initStartTime);
            LogUtils.reportSuccess(ctx);
            // Kept in the field so that a later init call can report the same summary again.
            configSummary =
                    "adConfig isUsePersonalRecommend : "
                            + Constant.IS_USE_PERSONAL_RECOMMEND
                            + " isDebug : "
                            + debug
                            + " IS_CAN_GET_GEO : "
                            + Constant.IS_CAN_GET_GEO
                            + " IS_CAN_GET_MAC : "
                            + Constant.IS_CAN_GET_MAC
                            + " IS_CAN_GET_APP_LIST : "
                            + Constant.IS_CAN_GET_APP_LIST
                            + " IS_CAN_GET_WIFI_STATE : "
                            + Constant.IS_CAN_GET_WIFI_STATE
                            + " IS_CAN_GET_IMEI : "
                            + Constant.IS_CAN_GET_IMEI
                            + "IS_CAN_GET_OAID : "
                            + Constant.IS_CAN_GET_OAID
                            + " IS_CAN_GET_ANDROID_ID : "
                            + Constant.IS_CAN_GET_ANDROID_ID;
            LogUtils.reportDebug(ctx, 1, 0, configSummary);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdvistaSdk", e);
            ALog.logException("ADVISTA", "Error in init success callback", e);
        }
    }

    /**
     * Full init entry point; initListener must not be null, because every outcome calls it
     * directly. A repeat call after a successful init answers at once, with success when appid
     * matches the cached appid and with code 10002 otherwise; the server is contacted only while
     * not initialized.
     */
    public void init(String appid, Application ctx, AdConfig adConfig, final InitListener initListener) {
        try {
            // Loaded on every call, before any check. A missing library raises
            // UnsatisfiedLinkError, an Error rather than an Exception, which is why the catch
            // below names it separately.
            System.loadLibrary("advista");
            initStartTime = System.currentTimeMillis();
            if (ctx == null) {
                ALog.error("ADVISTA", "initialize failed,context is null");
                initListener.onInitFailed(10001, "initialize failed,context is null");
                return;
            }
            // Preferences and the log manager are set up before the repeat-call checks, so they
            // are refreshed even when init returns early.
            PreferenceUtils.preferences = ctx.getSharedPreferences("jiasdk_local_data",
                    Context.MODE_PRIVATE);
            LogManager.getInstance().init(ctx.getApplicationContext());
            // The caller's collection settings are applied on every call, including repeat calls
            // after a successful init.
            if (adConfig != null) {
                saveCustomParams(adConfig);
            }
            // Compares with the cached appid, which after a successful init holds the server's
            // appId rather than the one passed to the first call.
            if (initialized && TextUtils.equals(appid, DeviceUtils.cache.get("appid"))) {
                LogUtils.reportDebug(ctx, 1, 0, "");
                initListener.onInitSuccess();
                return;
            }
            if (initialized && !TextUtils.equals(appid, DeviceUtils.cache.get("appid"))) {
                initListener.onInitFailed(10002, "initialize failed,sdk already initialized");
                return;
            }
            LogUtils.reportStartup(ctx);
            // Non-empty only if finishInit ran earlier on this instance; the summary from that run
            // is reported before the new request.
            if (!TextUtils.isEmpty(configSummary)) {
                LogUtils.reportDebug(ctx, 1, 0, configSummary);
            }
            startInit(appid, ctx, adConfig, initListener);
        } catch (Exception | UnsatisfiedLinkError e) {
            LogUtils.reportErrorAsync("AdvistaSdk", e);
            ALog.logException("ADVISTA", "Failed to init sdk", e);
            initListener.onInitFailed(10001, "Failed to init sdk");
            LogUtils.reportDebug(ctx, 1, 0, Utils.getStackTraceSummary(e));
        }
    }

    /**
     * With personalised recommendation off, every collection flag is forced false; with it on,
     * each flag is copied from config. A caller-supplied identifier is then stored only when its
     * IS_CAN_GET flag is false, under both the plain and the custom_ key: e.g. with IMEI reading
     * off and a non-empty getImei(), it is saved as imei and as custom_imei. Empty values are
     * skipped, and errors are reported without stopping init.
     */
    public void saveCustomParams(AdConfig config) {
        if (config != null) {
            try {
                debug = config.isDebug();
                if (config.isUsePersonalRecommend()) {
                    Constant.IS_USE_PERSONAL_RECOMMEND = true;
                    Constant.IS_CAN_GET_GEO = config.isCanGetGeo();
                    Constant.IS_CAN_GET_MAC = config.isCanGetMac();
                    Constant.IS_CAN_GET_APP_LIST = config.isCanGetAppList();
                    Constant.IS_CAN_GET_WIFI_STATE = config.isCanGetWifiState();
                    Constant.IS_CAN_GET_IMEI = config.isCanGetImei();
                    Constant.IS_CAN_GET_OAID = config.isCanGetOaid();
                    Constant.IS_CAN_GET_ANDROID_ID = config.isCanGetAndroidId();
                } else {
                    Constant.IS_USE_PERSONAL_RECOMMEND = false;
                    Constant.IS_CAN_GET_GEO = false;
                    Constant.IS_CAN_GET_MAC = false;
                    Constant.IS_CAN_GET_APP_LIST = false;
                    Constant.IS_CAN_GET_WIFI_STATE = false;
                    Constant.IS_CAN_GET_IMEI = false;
                    Constant.IS_CAN_GET_OAID = false;
                    Constant.IS_CAN_GET_ANDROID_ID = false;
                }
                if (!Constant.IS_CAN_GET_ANDROID_ID && !TextUtils.isEmpty(config.getAndroidId())) {
                    DeviceUtils.saveValue("androidid", config.getAndroidId());
                    DeviceUtils.saveValue("custom_android_id", config.getAndroidId());
                }
                if (!Constant.IS_CAN_GET_IMEI && !TextUtils.isEmpty(config.getImei())) {
                    DeviceUtils.saveValue("imei", config.getImei());
                    DeviceUtils.saveValue("custom_imei", config.getImei());
                }
                if (!Constant.IS_CAN_GET_OAID && !TextUtils.isEmpty(config.getOaid())) {
                    DeviceUtils.saveValue("oaid", config.getOaid());
                    DeviceUtils.saveValue("custom_oaid", config.getOaid());
                }
                if (!Constant.IS_CAN_GET_MAC && !TextUtils.isEmpty(config.getMac())) {
                    DeviceUtils.saveValue("mac", config.getMac());
                    DeviceUtils.saveValue("custom_mac", config.getMac());
                }
                if (!Constant.IS_CAN_GET_GEO && !TextUtils.isEmpty(config.getGeo())) {
                    DeviceUtils.saveValue("geo", config.getGeo());
                    DeviceUtils.saveValue("custom_geo", config.getGeo());
                }

            } catch (Exception e) {
                LogUtils.reportErrorAsync("AdvistaSdk", e);
            }
        }
    }

    /**
     * Load interstitial (popup) ad.
     *
     * @param activity  current activity
     * @param adLoadParams       ad request, include THE AD slot;
     * @param adListener ad callback
     */
    public void loadInterstitialAd(Activity activity, final AdLoadParams adLoadParams, final AdListener adListener) {
        try {
            // A null listener is logged but does not stop the load.
            if (adListener == null) {
                ALog.error("ADVISTA", ErrorMsg.messages.get(60011));
            }
            // Before a successful server init, the load ends with code 10003 through
            // ErrorMsg.notifyLoadError.
            if (!initialized) {
                ErrorMsg.notifyLoadError(10003, adListener);
                return;
            }
            // A random UUID without hyphens, 32 hex characters. It is cached as the latest request
            // id, so each load replaces it, and it is also handed to the ad object.
            String cRequestId = UUID.randomUUID().toString().replace("-", "");
            DeviceUtils.putCache("c_request_id", cRequestId);
            PopupAd interstitialAd = new PopupAd(activity, cRequestId, adLoadParams,
                    adListener);
            interstitialAd.startLoad();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdvistaSdk", e);
            ALog.logException("ADVISTA", "Error loading interstitial ad", e);
            if (adListener != null) {
                adListener.onLoadError(60010, "Failed to load interstitial ad: " + e.getMessage());
            }
        }
    }


    /**
     * Load self render ad.
     *
     * @param activity          current activity
     * @param adLoadParams        ad request; include THE AD slot;
     * @param selfRenderListener ad callback ;
     */
    public void loadSelfRenderNativeAd(Activity activity, AdLoadParams adLoadParams,
                                        final NativeAdListener selfRenderListener) {
        try {
            if (selfRenderListener == null) {
                ALog.error("ADVISTA", ErrorMsg.messages.get(60011));
            }
            // Unlike the other loaders, this one sends the 10003 error to the listener directly,
            // and only when the listener is non-null.
            if (!initialized) {
                if (selfRenderListener != null) {
                    selfRenderListener.onLoadError(10003, ErrorMsg.messages.get(10003));
                }
                return;
            }
            // Same request-id scheme as the other loaders, but this ad starts through loadAd
            // rather than startLoad.
            String cRequestId = UUID.randomUUID().toString().replace("-", "");
            DeviceUtils.putCache("c_request_id", cRequestId);
            SelfRenderAd selfRenderAd = new SelfRenderAd(activity, cRequestId,
                    adLoadParams, selfRenderListener);
            selfRenderAd.loadAd();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdvistaSdk", e);
            ALog.logException("ADVISTA", "Error loading selfRender ad", e);
            if (selfRenderListener != null) {
                selfRenderListener.onLoadError(60010, "Failed to load selfRender ad: " + e.getMessage());
            }
        }
    }


    /**
     * Load native ad.
     *
     * @param activity  current activity
     * @param adLoadParams       ad request; include THE AD slot;
     * @param adListener ad callback ;
     */
    public void loadNativeAd(Activity activity, final AdLoadParams adLoadParams,
                                   final AdListener adListener) {
        try {
            if (adListener == null) {
                ALog.error("ADVISTA", ErrorMsg.messages.get(60011));
            }
            // Same guard order as the other loaders: a null listener is logged, a call before init
            // is refused with 10003, and only then is the ad created.
            if (!initialized) {
                ErrorMsg.notifyLoadError(10003, adListener);
                return;
            }
            // The cached c_request_id always holds the id of the most recent load of any ad type.
            String cRequestId = UUID.randomUUID().toString().replace("-", "");
            DeviceUtils.putCache("c_request_id", cRequestId);
            FeedsAd feedsAd = new FeedsAd(activity, cRequestId, adLoadParams,
                    adListener);
            feedsAd.startLoad();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdvistaSdk", e);
            ALog.logException("ADVISTA", "Error loading native ad", e);
            if (adListener != null) {
                adListener.onLoadError(60010, "Failed to load native ad: " + e.getMessage());
            }
        }
    }

    /**
     * Load rewardVideo ad.
     *
     * @param activity  current activity
     * @param adLoadParams       ad request; include THE AD slot;
     * @param adListener ad callback ;
     */
    public void loadRewardVideoAd(Activity activity, final AdLoadParams adLoadParams,
                                        final RewardAdListener adListener) {
        try {
            if (adListener == null) {
                ALog.error("ADVISTA", ErrorMsg.messages.get(60011));
            }
            // A rewarded load before init is refused with 10003, as in the other loaders.
            if (!initialized) {
                ErrorMsg.notifyLoadError(10003, adListener);
                return;
            }
            String cRequestId = UUID.randomUUID().toString().replace("-", "");
            DeviceUtils.putCache("c_request_id", cRequestId);
            RewardVideoAd rewardVideoAd = new RewardVideoAd(activity,
                    cRequestId, adLoadParams, adListener);
            rewardVideoAd.startLoad();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdvistaSdk", e);
            ALog.logException("ADVISTA", "Error loading rewardVideo ad", e);
            // Failures reach the rewarded listener as 60010 with the exception message.
            if (adListener != null) {
                adListener.onLoadError(60010, "Failed to load rewardVideo ad: " + e.getMessage());
            }
        }
    }

    /**
     * Load splash ad.
     *
     * @param activity      Activity
     * @param adLoadParams           ad request, include ad slot id.
     * @param splashAdListener ad callback
     */
    public void loadSplashAd(Activity activity, AdLoadParams adLoadParams,
                                   AdListener splashAdListener) {
        try {
            if (splashAdListener == null) {
                ALog.error("ADVISTA", ErrorMsg.messages.get(60011));
            }
            // A splash load before init is refused with 10003 like the others.
            if (!initialized) {
                ErrorMsg.notifyLoadError(10003, splashAdListener);
                return;
            }
            String cRequestId = UUID.randomUUID().toString().replace("-", "");
            DeviceUtils.putCache("c_request_id", cRequestId);
            SplashAd splashAd = new SplashAd(activity, cRequestId, adLoadParams,
                    splashAdListener);
            splashAd.startLoad();
        } catch (Exception e) {
            // Failures are reported to the splash listener as 60010, as in the other loaders.
            LogUtils.reportErrorAsync("AdvistaSdk", e);
            ALog.logException("ADVISTA", "Error loading splash ad", e);
            if (splashAdListener != null) {
                splashAdListener.onLoadError(60010, "Failed to load splash ad: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true on every call; no build check is made.
     */
    public static boolean getReleaseBuild() {
        return true;
    }
}
