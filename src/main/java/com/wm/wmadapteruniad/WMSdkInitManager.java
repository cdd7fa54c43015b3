package com.wm.wmadapteruniad;

import android.content.Context;
import android.text.TextUtils;

import com.talnobex.appsdkdex.WMAdSdk;
import com.talnobex.appsdkdex.WMCustomPrivateController;
import com.talnobex.common.bean.WMLocation;
import com.talnobex.common.utils.ThreadUtils;
import com.wm.uniad.uniwa;
import com.wm.wmadapteruniad.constants.WMUniadAdapterConstant;
import com.wm.wmadapteruniad.utils.AdapterLogUtils;

import io.dcloud.api.custom.base.UniAdPrivacyConfig;

import org.json.JSONObject;

public class WMSdkInitManager {

    private static final String TAG = WMSdkInitManager.class.getSimpleName();

    private Context context;

    private volatile static WMSdkInitManager wmSdkInitManager = null;

    public static boolean initialized = false;

    private boolean openSensor = true;
    private boolean personalAd;

    private WMSdkInitManager() {
    }

    public interface IWMSdkInitCallback {
        void onSuccess();

        void onFailed(String msg);
    }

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

    public static boolean isReady() {
        return initialized;
    }

    private boolean checkParameters(JSONObject jsonData, UniAdPrivacyConfig privacyConfig, IWMSdkInitCallback callback) {
        parsingParameters(jsonData, privacyConfig);
        if (TextUtils.isEmpty(WMUniadAdapterConstant.appKey)) {
            AdapterLogUtils.e(TAG, uniwa.uniwa("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqLfz\""));
            if (callback != null) {
                callback.onFailed(uniwa.uniwa("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqLfz\""));
            }
            return false;
        }
        if (TextUtils.isEmpty(WMUniadAdapterConstant.appToken)) {
            AdapterLogUtils.e(TAG, uniwa.uniwa("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqUplfo\""));
            if (callback != null) {
                callback.onFailed(uniwa.uniwa("tel\u625e\u6a0c\u6357\u6972\u9d66-\u8f7b\u6972bqqUplfo\""));
            }
            return false;
        }
        return true;
    }

    void doInit(Context context, JSONObject jsonData, UniAdPrivacyConfig privacyConfig, IWMSdkInitCallback callback) {
        AdapterLogUtils.initLog(context);
        if (checkParameters(jsonData, privacyConfig, callback)) {
            try {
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
                            public void onFail(String s) {
                                try {
                                    AdapterLogUtils.e(TAG, uniwa.uniwa("TEL\u625e\u6a0c\u6357\u6972\u9d66\ufffd") + s);
                                    if (callback != null) {
                                        callback.onFailed(uniwa.uniwa("TEL\u625e\u6a0c\u6357\u6972\u9d66-") + s);
                                    }
                                } catch (Throwable e) {
                                    AdapterLogUtils.e(TAG, uniwa.uniwa("TEL\u625e\u6a0c\u6357\u6972\u9d66\u671f\u9c44\u6ad3\u5f94\u61c6\ua129\u6945\u8447\u6972\u9d66\ufffd") + e);
                                }

                            }

                            @Override
                            public void onSuccess() {
                                try {
                                    initialized = true;
                                    if (callback != null) callback.onSuccess();
                                    AdapterLogUtils.release_d(TAG, uniwa.uniwa("xn!tel!joju!tvddfttgvm\""));
                                } catch (Throwable e) {
                                    AdapterLogUtils.e(TAG, uniwa.uniwa("TEL\u625e\u6a0c\u6357\u7251\u62e0\u671f\u9c44\u6ad3\u5f94\u61c6\ua129\u6945\u8447\u6972\u9d66\ufffd") + e);
                                }
                            }
                        });
            } catch (Throwable e) {
                AdapterLogUtils.e(TAG, uniwa.uniwa("TEL\u625e\u6a0c\u6357\u6972\u9d66\ufffd") + e);
                if (callback != null) {
                    callback.onFailed(uniwa.uniwa("TEL\u625e\u6a0c\u6357\u6972\u9d66-") + e);
                }
            }
        }
    }

    private void parsingParameters(JSONObject jsonData, UniAdPrivacyConfig privacyConfig) {
        try {
            WMUniadAdapterConstant.appToken = jsonData.optString(uniwa.uniwa("bqqje"));
            WMUniadAdapterConstant.appKey = jsonData.optString(uniwa.uniwa("bqqlfz"));
            WMUniadAdapterConstant.wxAppId = jsonData.optString(uniwa.uniwa("xy`bqq`je"));
            AdapterLogUtils.d(TAG, uniwa.uniwa("jojujbmj{fBEO;") + WMUniadAdapterConstant.appToken + uniwa.uniwa("-")
                    + WMUniadAdapterConstant.appKey + uniwa.uniwa("-")
                    + WMUniadAdapterConstant.wxAppId);

            if (privacyConfig != null) {
                WMUniadAdapterConstant.debug = false;
                WMUniadAdapterConstant.enablePersonalized = personalAd;
                WMUniadAdapterConstant.isCanUsePhoneState = privacyConfig.isCanUsePhoneState();
                WMUniadAdapterConstant.isCanUseOaid = privacyConfig.isCanGetOAID();
                WMUniadAdapterConstant.isCanUseWifiState = privacyConfig.isCanUseWifiState();
                WMUniadAdapterConstant.isCanUseNetworkState = privacyConfig.isCanUseWifiState();
                WMUniadAdapterConstant.isCanUseWriteExternal = privacyConfig.isCanUseStorage();
                WMUniadAdapterConstant.isCanUseAppList = privacyConfig.isCanGetInstallAppList();
                openSensor = privacyConfig.isCanUseSensor();
                AdapterLogUtils.d(TAG, uniwa.uniwa("efcvh>") + WMUniadAdapterConstant.debug);
                if (WMUniadAdapterConstant.debug || AdapterLogUtils.showLog) {
                    AdapterLogUtils.i(TAG, uniwa.uniwa("bqqLfz>") + WMUniadAdapterConstant.appKey);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("bqqUplfo>") + WMUniadAdapterConstant.appToken);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("xyBqqJe>") + WMUniadAdapterConstant.wxAppId);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("fobcmfQfstpobmj{fe>") + WMUniadAdapterConstant.enablePersonalized);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfMpdbujpo>") + WMUniadAdapterConstant.isCanUseLocation);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfQipofTubuf>") + WMUniadAdapterConstant.isCanUsePhoneState);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfPbje>") + WMUniadAdapterConstant.isCanUseOaid);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfCppuJe>") + WMUniadAdapterConstant.isCanUseBootId);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfJotubmmQbdlbhft>") + WMUniadAdapterConstant.isCanUseInstallPackages);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfXjgjTubuf>") + WMUniadAdapterConstant.isCanUseWifiState);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfOfuxpslTubuf>") + WMUniadAdapterConstant.isCanUseNetworkState);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfXsjufFyufsobm>") + WMUniadAdapterConstant.isCanUseWriteExternal);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfBqqMjtu>") + WMUniadAdapterConstant.isCanUseAppList);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtDboVtfQfsnjttjpoSfdpseBvejp>") + WMUniadAdapterConstant.isCanUsePermissionRecordAudio);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("efwJnfj>") + WMUniadAdapterConstant.devImei);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("efwPbje>") + WMUniadAdapterConstant.devOaid);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("efwNbdBeesftt>") + WMUniadAdapterConstant.devMacAddress);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("xnMpdbujpo>") + WMUniadAdapterConstant.wmLocation);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("jtNvufe>") + WMUniadAdapterConstant.isMuted);
                    AdapterLogUtils.i(TAG, uniwa.uniwa("beMphpVsm>") + WMUniadAdapterConstant.adLogoUrl);
                }
            }
        } catch (Throwable e) {
            AdapterLogUtils.w(TAG, uniwa.uniwa("TEL\u625e\u6a0c\u6357\u6403\u75b1\u9a24\u77d1\u6972\u9d66;") + e);
        }
    }

    public void init(Context context, boolean personalAd, JSONObject jsonData, UniAdPrivacyConfig privacyConfig, IWMSdkInitCallback callback) {
        AdapterLogUtils.release_d(TAG, uniwa.uniwa("xn!beo!joju-") + Thread.currentThread().getName());
        this.personalAd = personalAd;
        this.context = context;
        if (ThreadUtils.isUIThread(uniwa.uniwa("joju"))) {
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
