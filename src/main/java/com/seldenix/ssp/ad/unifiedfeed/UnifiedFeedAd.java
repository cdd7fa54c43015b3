/*
 * Unified feed ad loader that starts its network request as soon as it is constructed. requestAd
 * posts the ad parameters through ActionConfig. On success, each returned SAAllianceAdData is
 * stored in adData and handed to processAdData. An empty result, a request failure or an exception
 * is reported through notifyLoadError with code 100005. processAdData reads the ad type and
 * material fields and then throws, so the catch block in the success callback reports the load
 * error.
 */
package com.seldenix.ssp.ad.unifiedfeed;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.callback.ResultCallback;
import com.seldenix.ssp.ad.event.AdLoadStateListener;
import com.seldenix.ssp.ad.http.action.ActionConfig;
import com.seldenix.ssp.ad.http.action.BaseNetAction;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class UnifiedFeedAd extends UnifiedFeedRequest {

    /**
     * Holds the entry currently being processed; it is overwritten for each element of the
     * response list.
     */
    public SAAllianceAdData adData = null;

    public UnifiedFeedAd(int feedIndex, WeakReference<Activity> contextRef, SAAllianceAdParams adParams, SAUnifiedFeedAdLoadListener iallianceAdLoadListener, AdLoadStateListener loadListener) {
        // An empty scene code and app key name are passed to the request base, which fixes the
        // remaining loader settings.
        super(feedIndex, contextRef, "", "", adParams, iallianceAdLoadListener, null, loadListener);

        requestAd(adParams);
    }

    public static void processAdData(UnifiedFeedAd ad, SAAllianceAdParams adParams) {
        Objects.toString(adParams);
        if (adParams == null) {
            // Sub-code "001" marks a null parameter set or failed processing, while "002" marks an
            // empty response.
            ad.notifyLoadError(100005, "001", "无填充");
            return;
        }
        String type = ad.adData.getRestype(); //广告类型
        Material material = ad.adData.getMaterial();
        String tempid = material.getTempid(); //模板id
        String imgs = material.getImgurl();
        String video = material.getVideourl();
        String desc = material.getDesc();
        // 始终抛出NullPointerException，由调用方捕获
        throw null;
    }


    public final void requestAd(SAAllianceAdParams adParams) {
        new ActionConfig(adParams, requestTag, feedIndex, 0, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                SAAllianceEngineData advInfo = (SAAllianceEngineData) obj;
                try {
                    List<SAAllianceAdData> dataArray = advInfo.getData();
                    // Covers both a null list and an empty list; a null list stops at the first
                    // check through short-circuiting, so size is never called on it.
                    if (advInfo.getData() == null || dataArray.size() <= 0 || advInfo.getData().isEmpty()) {
                        notifyLoadError(100005, "002", "无填充");
                        return;
                    }
                    for (SAAllianceAdData adData : dataArray) {
                        UnifiedFeedAd.this.adData = adData;
                        // The exception thrown here leaves the loop at the first element, so later
                        // entries are never processed.
                        processAdData(UnifiedFeedAd.this, adParams);
                    }
                } catch (Exception e) {
                    notifyLoadError(100005, "001", "无填充");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // The server's message is passed through in place of the fixed text.
                notifyLoadError(100005, "001", message);
            }
        }, BaseNetAction.Method.POST).execute();
    }
}
