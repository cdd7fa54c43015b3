package com.seldenix.ssp.ad.base;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
import com.seldenix.ssp.ad.event.AdEventListener;
import com.seldenix.ssp.ad.event.AdLoadStateListener;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BaseAdLoader<L extends SAUnifiedFeedAdLoadListener> {
    // 本次请求id，随请求发送（crequestid）
    public final String requestTag = UUID.randomUUID().toString();
    public L listener;

    public BaseAdLoader(WeakReference<Activity> reference, String scenecode, String appkeyname, SAAllianceAdParams adParams, L listener, AdEventListener adEvent, AdLoadStateListener loadListener, String adType, String loadType, int index) {
        this.listener = listener;
    }

    public void notifyLoadError(int code, String subCode, String msg) {
        if (listener != null) {
            listener.onError(code, subCode, msg);
        }
    }
}
