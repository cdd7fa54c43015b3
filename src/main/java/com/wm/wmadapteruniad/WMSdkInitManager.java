/*
 * Initializes the ad SDK from a JSON config and a privacy config, and records success in a static
 * flag. init stores the personalization choice and context, then runs doInit on a thread-pool
 * thread when called from the UI thread, or inline otherwise. doInit first calls
 * parsingParameters, which copies the keys and privacy switches into the static fields of
 * WMUniadAdapterConstant. It then checks that the app key and token are non-empty before building
 * the SDK. The SDK reads every privacy answer back from those static fields through a controller,
 * and results reach the caller only through IWMSdkInitCallback.
 */
package com.wm.wmadapteruniad;

import android.content.Context;
import android.text.TextUtils;

import com.talnobex.appsdkdex.WMAdSdk;
import com.talnobex.appsdkdex.WMCustomPrivateController;
import com.talnobex.common.bean.WMLocation;
import com.talnobex.common.utils.ThreadUtils;
import com.wm.uniad.StringDecoder;
import com.wm.wmadapteruniad.constants.WMUniadAdapterConstant;
import com.wm.wmadapteruniad.utils.AdapterLogUtils;

import io.dcloud.api.custom.base.UniAdPrivacyConfig;

import org.json.JSONObject;

public class WMSdkInitManager {

    private static final String TAG = WMSdkInitManager.class.getSimpleName();

    private Context context;

    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private volatile static WMSdkInitManager wmSdkInitManager = null;

    /**
     * Set to true only inside the SDK's success callback and never set back to false in this
     * class, so a later failed init leaves it true.
     */
    public static boolean initialized = false;

    /**
     * Passed to the builder as the sensor switch. It defaults to true and is overwritten from
     * privacyConfig only when a config is supplied.
     */
    private boolean openSensor = true;
    /**
     * Set by init before parsing. parsingParameters copies it into the shared constant only when
     * privacyConfig is non-null, so with a null config the constant keeps its earlier value.
     */
    private boolean personalAd;

    private WMSdkInitManager() {
    }

    /**
     * Outcome of doInit. It may be invoked on a pool thread, the caller's thread, or whatever
     * thread the SDK uses for its own init callback.
     */
    public interface IWMSdkInitCallback {
        void onSuccess();

        void onFailed(String msg);
    }

    /**
     * The unsynchronized check avoids locking once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static WMSdkInitManager getInstance() {
        if (wmSdkInitManager == null) {
            synchronized (WMSdkInitManager.class) {
                if (wmSdkInitManager == null) {
                    wmSdkInitManager = new WMSdkInitManager();
                }
            }
        }
        return wmSdkInitManager;
    }

    /**
     * Reflects only the static flag, so it stays false while an init is still running and does not
     * show a failure.
     */
    public static boolean isReady() {
        return initialized;
    }

    /**
     * Parsing runs first so the constants checked are the ones from this call's jsonData. The key
     * is checked before the token, so when both are empty only the key error is logged and
     * reported. Each failure calls onFailed and returns false.
     */
    private boolean checkParameters(JSONObject jsonData, UniAdPrivacyConfig privacyConfig, IWMSdkInitCallback callback) {
        parsingParameters(jsonData, privacyConfig);
        if (TextUtils.isEmpty(WMUniadAdapterConstant.appKey)) {
            AdapterLogUtils.e(TAG, StringDecoder.decode("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqLfz\""));
            if (callback != null) {
                callback.onFailed(StringDecoder.decode("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqLfz\""));
            }
            return false;
        }
        if (TextUtils.isEmpty(WMUniadAdapterConstant.appToken)) {
            AdapterLogUtils.e(TAG, StringDecoder.decode("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqUplfo\""));
            if (callback != null) {
                callback.onFailed(StringDecoder.decode("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqUplfo\""));
            }
            return false;
        }
        return true;
    }

    /**
     * Everything here runs on the calling thread, and log setup happens before validation. If
     * validation fails, the callback has already been told by checkParameters and nothing is
     * built.
     */
    void doInit(Context context, JSONObject jsonData, UniAdPrivacyConfig privacyConfig, IWMSdkInitCallback callback) {
        AdapterLogUtils.initLog(context);
        if (checkParameters(jsonData, privacyConfig, callback)) {
            try {
                // All builder values come from the static constants, so this depends on
                // parsingParameters having run inside checkParameters just before. Crash handling
                // and hidden API exemptions are always enabled, whatever the privacy config says.
                new WMAdSdk.Builder()
                        .setkey(WMUniadAdapterConstant.appKey)
                        .setToken(WMUniadAdapterConstant.appToken)
                        .setWXAppId(WMUniadAdapterConstant.wxAppId)
                        .debug(WMUniadAdapterConstant.debug)
                        .enableCrashHandle(true)
                        .enableHiddenApiExemptions(true)
                        .enableSensor(openSensor)
                        .enablePersonalized(WMUniadAdapterConstant.enablePersonalized)
                        .setPrivateController(new WMCustomPrivateController() {
                            // Each override reads its constant on every call rather than capturing
                            // it at build time, so the SDK sees any later change to
                            // WMUniadAdapterConstant.
                            @Override
                            public boolean isCanUseLocation() {
                                return WMUniadAdapterConstant.isCanUseLocation;
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return WMUniadAdapterConstant.isCanUsePhoneState;
                            }

                            @Override
                            public boolean isCanUseOaid() {
                                return WMUniadAdapterConstant.isCanUseOaid;
                            }

                            @Override
                            public boolean isCanUseBootId() {
                                return WMUniadAdapterConstant.isCanUseBootId;
                            }

                            @Override
                            public boolean isCanUseInstallPackages() {
                                return WMUniadAdapterConstant.isCanUseInstallPackages;
                            }

                            @Override
                            public boolean isCanUseWifiState() {
                                return WMUniadAdapterConstant.isCanUseWifiState;
                            }

                            @Override
                            public boolean isCanUseNetworkState() {
                                return WMUniadAdapterConstant.isCanUseNetworkState;
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                return WMUniadAdapterConstant.isCanUseWriteExternal;
                            }

                            @Override
                            public boolean isCanUseAppList() {
                                return WMUniadAdapterConstant.isCanUseAppList;
                            }

                            @Override
                            public boolean isCanUsePermissionRecordAudio() {
                                return WMUniadAdapterConstant.isCanUsePermissionRecordAudio;
                            }

                            // parsingParameters never writes the device identifiers, the location,
                            // or the location, boot id, install-package and record-audio flags.
                            // These getters therefore return whatever those constants already
                            // hold.
                            @Override
                            public String getDevImei() {
                                return WMUniadAdapterConstant.devImei;
                            }
                            @Override
                            public String getDevOaid() {
                                return WMUniadAdapterConstant.devOaid;
                            }
                            @Override
                            public String getDevMacAddress() {
                                return WMUniadAdapterConstant.devMacAddress;
                            }
                            @Override
                            public WMLocation getLocation() {
                                return WMUniadAdapterConstant.wmLocation;
                            }
                        }).build(context).init(new WMAdSdk.IInitCallback() {
                            @Override
                            public void onFail(String msg) {
                                // Errors thrown by logging or by the caller's onFailed are caught
                                // here so they do not propagate into the SDK's callback.
                                try {
                                    AdapterLogUtils.e(TAG, StringDecoder.decode("TEL\u625e\u6a0c\u6357\u6972\u9d66\ufffd") + msg);
                                    if (callback != null) {
                                        callback.onFailed(StringDecoder.decode("TEL\u625e\u6a0c\u6357\u6972\u9d66-") + msg);
                                    }
                                } catch (Throwable e) {
                                    AdapterLogUtils.e(TAG, StringDecoder.decode("TEL\u625e\u6a0c\u6357\u6972\u9d66\u671f\u9c44\u6ad3\u5f94\u61c6\ua129\u6945\u8447\u6972\u9d66\ufffd") + e);
                                }

                            }

                            @Override
                            public void onSuccess() {
                                try {
                                    // The flag is set before the caller's onSuccess runs, so
                                    // isReady already returns true inside that handler. If the
                                    // handler throws, the flag stays true and only a log entry is
                                    // made.
                                    initialized = true;
                                    if (callback != null) callback.onSuccess();
                                    AdapterLogUtils.release_d(TAG, StringDecoder.decode("xn!tel!joju!tvddfttgvm\""));
                                } catch (Throwable e) {
                                    AdapterLogUtils.e(TAG, StringDecoder.decode("TEL\u625e\u6a0c\u6357\u7251\u62e0\u671f\u9c44\u6ad3\u5f94\u61c6\ua129\u6945\u8447\u6972\u9d66\ufffd") + e);
                                }
                            }
                        });
            } catch (Throwable e) {
                // Any throw from building or starting the SDK ends here and is reported through
                // onFailed, so no exception escapes doInit.
                AdapterLogUtils.e(TAG, StringDecoder.decode("TEL\u625e\u6a0c\u6357\u6972\u9d66\ufffd") + e);
                if (callback != null) {
                    callback.onFailed(StringDecoder.decode("TEL\u625e\u6a0c\u6357\u6972\u9d66-") + e);
                }
            }
        }
    }

    /**
     * optString returns an empty string for a missing key, so an absent key or token is caught by
     * TextUtils.isEmpty in checkParameters. A null jsonData throws on the first read and is caught
     * below, which leaves all constants unchanged and lets validation check their earlier values.
     */
    private void parsingParameters(JSONObject jsonData, UniAdPrivacyConfig privacyConfig) {
        try {
            WMUniadAdapterConstant.appToken = jsonData.optString(StringDecoder.decode("bqqje"));
            WMUniadAdapterConstant.appKey = jsonData.optString(StringDecoder.decode("bqqlfz"));
            WMUniadAdapterConstant.wxAppId = jsonData.optString(StringDecoder.decode("xy`bqq`je"));
            AdapterLogUtils.d(TAG, StringDecoder.decode("jojujbmj{fBEO;") + WMUniadAdapterConstant.appToken + StringDecoder.decode("-")
                    + WMUniadAdapterConstant.appKey + StringDecoder.decode("-")
                    + WMUniadAdapterConstant.wxAppId);

            // debug, personalization and the privacy switches change only when a privacy config is
            // given. With null, every earlier value of these constants stays in force.
            if (privacyConfig != null) {
                // debug is forced to false here, so the verbose block below runs only when
                // AdapterLogUtils.showLog is true.
                WMUniadAdapterConstant.debug = false;
                WMUniadAdapterConstant.enablePersonalized = personalAd;
                WMUniadAdapterConstant.isCanUsePhoneState = privacyConfig.isCanUsePhoneState();
                WMUniadAdapterConstant.isCanUseOaid = privacyConfig.isCanGetOAID();
                WMUniadAdapterConstant.isCanUseWifiState = privacyConfig.isCanUseWifiState();
                WMUniadAdapterConstant.isCanUseNetworkState = privacyConfig.isCanUseWifiState();
                WMUniadAdapterConstant.isCanUseWriteExternal = privacyConfig.isCanUseStorage();
                WMUniadAdapterConstant.isCanUseAppList = privacyConfig.isCanGetInstallAppList();
                // This is the one privacy answer kept in an instance field rather than a shared
                // constant. It reaches the builder through enableSensor.
                openSensor = privacyConfig.isCanUseSensor();
                AdapterLogUtils.d(TAG, StringDecoder.decode("efcvh>") + WMUniadAdapterConstant.debug);
                if (WMUniadAdapterConstant.debug || AdapterLogUtils.showLog) {
                    AdapterLogUtils.i(TAG, StringDecoder.decode("bqqLfz>") + WMUniadAdapterConstant.appKey);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("bqqUplfo>") + WMUniadAdapterConstant.appToken);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("xyBqqJe>") + WMUniadAdapterConstant.wxAppId);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("fobcmfQfstpobmj{fe>") + WMUniadAdapterConstant.enablePersonalized);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfMpdbujpo>") + WMUniadAdapterConstant.isCanUseLocation);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfQipofTubuf>") + WMUniadAdapterConstant.isCanUsePhoneState);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfPbje>") + WMUniadAdapterConstant.isCanUseOaid);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfCppuJe>") + WMUniadAdapterConstant.isCanUseBootId);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfJotubmmQbdlbhft>") + WMUniadAdapterConstant.isCanUseInstallPackages);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfXjgjTubuf>") + WMUniadAdapterConstant.isCanUseWifiState);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfOfuxpslTubuf>") + WMUniadAdapterConstant.isCanUseNetworkState);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfXsjufFyufsobm>") + WMUniadAdapterConstant.isCanUseWriteExternal);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfBqqMjtu>") + WMUniadAdapterConstant.isCanUseAppList);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtDboVtfQfsnjttjpoSfdpseBvejp>") + WMUniadAdapterConstant.isCanUsePermissionRecordAudio);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("efwJnfj>") + WMUniadAdapterConstant.devImei);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("efwPbje>") + WMUniadAdapterConstant.devOaid);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("efwNbdBeesftt>") + WMUniadAdapterConstant.devMacAddress);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("xnMpdbujpo>") + WMUniadAdapterConstant.wmLocation);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("jtNvufe>") + WMUniadAdapterConstant.isMuted);
                    AdapterLogUtils.i(TAG, StringDecoder.decode("beMphpVsm>") + WMUniadAdapterConstant.adLogoUrl);
                }
            }
        } catch (Throwable e) {
            // Only a warning is logged. checkParameters then validates whatever the constants
            // hold, so a partial parse can still pass.
            AdapterLogUtils.w(TAG, StringDecoder.decode("TEL\u625e\u6a0c\u6357\u6403\u75b1\u9a24\u77d1\u6972\u9d66;") + e);
        }
    }

    /**
     * personalAd is stored before any parsing because parsingParameters reads the field. When
     * called on the UI thread, init returns before the callback fires. Elsewhere it blocks the
     * caller through the whole doInit.
     */
    public void init(Context context, boolean personalAd, JSONObject jsonData, UniAdPrivacyConfig privacyConfig, IWMSdkInitCallback callback) {
        AdapterLogUtils.release_d(TAG, StringDecoder.decode("xn!beo!joju-") + Thread.currentThread().getName());
        this.personalAd = personalAd;
        this.context = context;
        if (ThreadUtils.isUIThread(StringDecoder.decode("joju"))) {
            ThreadUtils.runOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    doInit(context, jsonData, privacyConfig, callback);
                }
            });
        } else {
            doInit(context, jsonData, privacyConfig, callback);
        }

    }

}
