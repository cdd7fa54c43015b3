/*
 * Turns the server's JSON reply into a BaseEntity. It reads a top-level code, log store URL and
 * IPv4, a pipe_data block of app identity, replacement and logging settings, an adConfiguration
 * block of splash, exposure and button-text settings, and an installedApps string. Every value is
 * read with an opt call, so a missing key yields a default rather than an error: 0, false, an
 * empty string, or NaN for doubles.
 */
package com.zenvero.advista.mob.ad;

import com.zenvero.advista.entity.BaseEntity;
import com.zenvero.advista.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
    /**
     * A malformed string makes the JSONObject constructor throw. The exception is caught and
     * reported, and the entity is returned holding only what was set before the failure, with
     * pipeData and adConfiguration not assigned here.
     */
    public static BaseEntity parseResponse(String jsonString) {
        BaseEntity baseEntity = new BaseEntity();

        try {
            JSONObject root = new JSONObject(jsonString);

            baseEntity.code = root.optInt("code");
            root.optString("msg");

            baseEntity.logStoreUrl = root.optString("logStore");
            baseEntity.ip = root.optString("ipv4");

            // Parse inner pipe_data object
            BaseEntity.PipeDataBean pipeData = new BaseEntity.PipeDataBean();
            // When pipe_data or adConfiguration is absent, an empty bean is still attached, so
            // callers receive a bean rather than null.
            JSONObject pipeDataJson = root.optJSONObject("pipe_data");
            if (pipeDataJson != null) {

                pipeDataJson.optString("appIcon");
                pipeData.appId = pipeDataJson.optString("appId");
                pipeData.localAppName = pipeDataJson.optString("appName");
                pipeDataJson.optInt("appStatus");
                pipeDataJson.optString("appStore");
                pipeDataJson.optInt("appType");
                pipeDataJson.optString("category");
                pipeDataJson.optInt("coStatus");
                pipeDataJson.optInt("devUserId");
                pipeDataJson.optString("downloadUrl");
                pipeDataJson.optInt("osType");
                pipeData.localAppPackage = pipeDataJson.optString("package");
                pipeData.appListEnabled = pipeDataJson.optBoolean("settingGetPackageList");
                // The settingReplace keys fill appName, appPackage and ver. They are kept apart
                // from the app's own appName and package values, which go to localAppName and
                // localAppPackage.
                pipeData.appName = pipeDataJson.optString("settingReplaceAppName");
                pipeData.appPackage = pipeDataJson.optString("settingReplaceAppPackage");
                pipeData.ver = pipeDataJson.optString("settingReplaceAppVer");
                pipeData.settingReplacePackage = pipeDataJson.optBoolean("settingReplacePackage");
                pipeDataJson.optString("sha1");
                pipeData.detailLogSwitch = pipeDataJson.optBoolean("detailLogSwitch");
                pipeData.debugLogSwitch = pipeDataJson.optBoolean("debugLogSwitch");
                pipeData.blockAppVers = pipeDataJson.optString("blockAppVers");
                pipeData.blockSdkVers = pipeDataJson.optString("blockSDKVers");
            }
            baseEntity.pipeData = pipeData;

            BaseEntity.AdConfigurationBean adConfig = new BaseEntity.AdConfigurationBean();
            JSONObject adConfigJson = root.optJSONObject("adConfiguration");
            if (adConfigJson != null) {
                adConfig.splashAutoClose = adConfigJson.optBoolean("splashAutoClose");
                adConfig.splashAutoCloseCountdown = adConfigJson.optInt("splashAutoCloseCountdown");

                adConfig.interstitialExposureTm = adConfigJson.optInt("interstitialExposureTm");
                adConfig.nativeExposureTm = adConfigJson.optInt("nativeExposureTm");
                adConfig.splashExposureTm = adConfigJson.optInt("splashExposureTm");

                adConfig.ctaShakeButtonText = adConfigJson.optString("ctaShakeButtonText");
                adConfig.ctaNativeButtonText = adConfigJson.optString("ctaNativeButtonText");
                adConfig.ctaNoShakeButtonText = adConfigJson.optString("ctaNoShakeButtonText");
                adConfig.ctaInterstitialButtonText = adConfigJson.optString("ctaInterstitialButtonText");
                adConfig.templateMinImpression = adConfigJson.optDouble("templateMinImpression");
                adConfig.selfDrawMinImpression = adConfigJson.optDouble("selfDrawMinImpression");
            }
            baseEntity.adConfiguration = adConfig;

            // installedApps is read with optString, so a JSON array value arrives as its JSON
            // text.
            baseEntity.pairPackageNames = root.optString("installedApps");

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.reportErrorAsync("AdResponse", e);
        }

        return baseEntity;
    }
}
