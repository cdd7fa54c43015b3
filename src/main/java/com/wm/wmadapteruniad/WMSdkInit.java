/*
 * Initialises the ad SDK and hands out a loader for each supported ad type. init moves the work to
 * a thread pool when it is called on the UI thread. initWMSdk then passes the context, the
 * personalAd flag, the privacy config and the JSON settings to WMSdkInitManager and turns its
 * callback into onInitSuccess or onInitFail. setPersonalAd and setPrivacyConfig only store values,
 * which are read when initWMSdk runs, so they take effect only if set before then.
 */
package com.wm.wmadapteruniad;

import android.content.Context;

import com.talnobex.common.utils.ThreadUtils;
import com.wm.uniad.StringDecoder;
import com.wm.wmadapteruniad.constants.WMUniadAdapterConstant;
import com.wm.wmadapteruniad.utils.AdapterLogUtils;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import org.json.JSONObject;

/**
 * 网迈适配器初始化
 */
public class WMSdkInit extends UniAdCustomAdapter {

    private static final String TAG = WMSdkInit.class.getSimpleName();
    /**
     * Read by initWMSdk; stays false unless setPersonalAd was called first.
     */
    private boolean personalAd = false;
    /**
     * Stays null until a non-null config is given; a later null keeps the previous config.
     */
    private UniAdPrivacyConfig config;

    @Override
    public String getSDKVersion() {
        return WMUniadAdapterConstant.NETWORK_SDK_VERSION;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        // On the UI thread the setup moves to a pool thread; otherwise it runs on the caller's
        // thread.
        if (ThreadUtils.isUIThread(StringDecoder.decode("jojuXNTel"))) {
            ThreadUtils.runOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    initWMSdk(context, jsonObject);
                }
            });
        } else {
            initWMSdk(context, jsonObject);
        }
    }

    private void initWMSdk(Context context, JSONObject jsonObject) {
        try {
            AdapterLogUtils.initLog(context);
            // Logging is set up first, then a null settings object fails init with code 90000
            // before the manager is called.
            if (jsonObject == null) {
                AdapterLogUtils.e(TAG, StringDecoder.decode("xn!beo!joju!gbjm-!ktpoPckfdu!>>!ovmm"));
                onInitFail(90000, StringDecoder.decode("xn!beo!joju!gbjm-!!ktpoPckfdu!>>!ovmm"));
                return;
            }
            WMSdkInitManager.getInstance().init(context, personalAd, jsonObject, config, new WMSdkInitManager.IWMSdkInitCallback() {
                @Override
                public void onSuccess() {
                    onInitSuccess();
                }

                @Override
                public void onFailed(String errMsg) {
                    AdapterLogUtils.e(TAG, errMsg);
                    onInitFail(90000, errMsg);
                }
            });
        } catch (Throwable e) {
            // Any throwable during setup becomes onInitFail with code 90000, with the exception
            // message appended.
            AdapterLogUtils.e(TAG, StringDecoder.decode("xn!beo!joju!gbjm-") + e);
            onInitFail(90000, StringDecoder.decode("xn!beo!joju!gbjm-") + e.getMessage());
        }
    }

    @Override
    public void setPrivacyConfig(UniAdPrivacyConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    @Override
    public void setPersonalAd(boolean personalAd) {
        this.personalAd = personalAd;
    }

    @Override
    public int getAdapterVersion() {
        return 0;
    }

    @Override
    public UniAdCustomBaseLoader getAdsByType(int type) {
        switch (type) {
            case 1:  //splash
                return new WMSplashAdapter();

            case 4: //express 信息流
                return new WMExpressAdapter();

            case 9: //激励视频
                return new WMRewardVideoAdapter();

            case 15: //插屏广告
                return new WMInterstitialAdapter();
            default:
                // Any other type gets no loader.
                return null;
        }
    }
}
