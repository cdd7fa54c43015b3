package com.zenvero.advista.mob.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.entity.ErrorMsg;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.net.HttpUtil;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 广告业务层：请求竞价接口、解析广告数据，上报曝光、点击与视频进度
 */
public class AdDataModel {
    public AdListener adListener;
    public AdDataProxy adDataProxy;
    public LogDataProxy logDataProxy;
    /**
     * The weak reference keeps the model from holding the Context alive. The Context may therefore
     * be null at load time, and it is passed on as null.
     */
    public WeakReference<Context> contextRef;

    public final String requestId;
    public final String sposId;
    public final BidRequestEntity.SpaceScene spaceScene;
    public final int width;
    public final int height;
    /**
     * A value of 0 or below means the 5000 ms default.
     */
    public final int loadTimeout;

    /**
     * These flags make click and exposure reporting one-shot per model. They are not synchronized.
     */
    public boolean clickReported = false;
    public boolean exposureReported = false;

    public AdDataModel(Context context, String requestId, String sposId, BidRequestEntity.SpaceScene spaceScene,
                       int width, int height, LogDataProxy logDataProxy, int loadTimeout, AdListener adListener) {
        this.contextRef = new WeakReference<>(context);
        this.requestId = requestId;
        this.sposId = sposId;
        this.spaceScene = spaceScene;
        this.width = width;
        this.height = height;
        this.logDataProxy = logDataProxy;
        this.loadTimeout = loadTimeout;
        this.adListener = adListener;
    }

    /**
     * 请求广告
     */
    public final void load(final LoadListener loadListener) {
        Context context = contextRef != null ? contextRef.get() : null;
        try {
            // Building the request may throw. The catch below reports that as error 60010.
            JSONObject request = AdRequest.buildBidRequest(context, requestId, sposId, spaceScene, width, height);
            LogUtils.reportStage(context, 6, 0, 0, "");
            HttpUtil.PostRequestBuilder builder = new HttpUtil.PostRequestBuilder(Constant.BID_URL);
            builder.body = request.toString();
            builder.timeoutMillis = loadTimeout > 0 ? loadTimeout : 5000;
            builder.successCallback = response -> handleResponse(response, loadListener);
            // Any transport failure becomes 60010, and the failure's own code and message are
            // dropped.
            builder.failureCallback = (code, msg) -> notifyLoadError(loadListener, 60010, ErrorMsg.getMessage(60010));
            builder.execute();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataModel", e);
            notifyLoadError(loadListener, 60010, ErrorMsg.getMessage(60010));
        }
    }

    public final void handleResponse(String response, LoadListener loadListener) {
        try {
            // Gson returns null for a null or empty body, which is reported as 60010.
            BidResponseEntity entity = new Gson().fromJson(response, BidResponseEntity.class);
            if (entity == null) {
                notifyLoadError(loadListener, 60010, ErrorMsg.getMessage(60010));
                return;
            }
            // An explicit "ads": null overrides the field's initialiser, so it is replaced here
            // before isEmpty() is called.
            if (entity.ads == null) {
                entity.ads = new ArrayList<>();
            }
            // The server's code is checked before the ads, so its own code and msg win.
            if (entity.code != 0) {
                notifyLoadError(loadListener, entity.code, entity.msg);
                return;
            }
            // A code of 0 with no ads is reported as 60001.
            if (entity.ads.isEmpty()) {
                notifyLoadError(loadListener, 60001, ErrorMsg.getMessage(60001));
                return;
            }
            Context context = contextRef != null ? contextRef.get() : null;
            adDataProxy = new AdDataProxy(context, entity);
            LogUtils.reportStage(context, 6, 1, 0, "");
            // An exception thrown by onLoadSuccess is only logged. This keeps a listener from
            // getting both success and error for one response.
            try {
                loadListener.onLoadSuccess(adDataProxy);
            } catch (Exception e) {
                LogUtils.reportErrorAsync("AdDataModel", e);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataModel", e);
            notifyLoadError(loadListener, 60010, ErrorMsg.getMessage(60010));
        }
    }

    /**
     * adListener is told first and loadListener second; either one may be null.
     */
    public final void notifyLoadError(LoadListener loadListener, int code, String msg) {
        ALog.error("ADVISTA", "load ad error errCode:" + code + ",msg:" + msg);
        LogUtils.reportStage(contextRef != null ? contextRef.get() : null, 6, 1, 2, msg);
        if (adListener != null) {
            adListener.onLoadError(code, msg);
        }
        if (loadListener != null) {
            loadListener.onLoadError(code, msg);
        }
    }

    /**
     * 上报点击，只有首次点击上报
     *
     * @return 是否首次点击
     */
    public final boolean reportClick(int downX, int downY, int upX, int upY) {
        // Only the first call enqueues trackers. Later calls return false.
        if (clickReported) {
            return false;
        }
        // The flag is set before the trackers are checked, so a click on an ad without tracks
        // still uses up the first click.
        clickReported = true;
        BidResponseEntity.AdsBean adsBean = adDataProxy != null ? AdDataUtil.getAdsBean(adDataProxy.responseEntity) : null;
        if (adsBean != null && adsBean.tracks != null) {
            TrackQueueProcessor processor = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;
            enqueue(processor.clickQueue, adsBean.tracks.clickUrls, width, height, downX, downY, upX, upY, 0L);
        }
        return true;
    }

    /**
     * 上报曝光
     */
    public final void reportExposure(int width, int height) {
        if (exposureReported) {
            return;
        }
        // As with clicks, the flag is set even when there are no tracks to send.
        exposureReported = true;
        BidResponseEntity.AdsBean adsBean = adDataProxy != null ? AdDataUtil.getAdsBean(adDataProxy.responseEntity) : null;
        if (adsBean != null && adsBean.tracks != null) {
            TrackQueueProcessor processor = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;
            // An exposure has no touch point, so all four coordinates are sent as -999.
            enqueue(processor.exposureQueue, adsBean.tracks.impUrls, width, height, -999, -999, -999, -999, 0L);
        }
    }

    /**
     * 上报视频播放进度
     *
     * @param position 播放位置（毫秒）
     * @param isEnd    1 播放结束
     */
    public final void reportVideoTrack(int position, int isEnd) {
        // This is not one-shot. Every call enqueues again, into the exposure queue, with position
        // as the video time.
        BidResponseEntity.AdsBean adsBean = adDataProxy != null ? AdDataUtil.getAdsBean(adDataProxy.responseEntity) : null;
        if (adsBean != null && adsBean.tracks != null) {
            TrackQueueProcessor processor = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;
            enqueue(processor.exposureQueue, adsBean.tracks.videoUrls, width, height, -999, -999, -999, -999, position);
        }
    }

    public final void enqueue(ConcurrentLinkedQueue queue, List<String> urls, int width, int height, int downX, int downY, int upX, int upY, long videoTime) {
        if (urls == null) {
            return;
        }
        TrackQueueProcessor processor = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;
        for (String trackUrl : urls) {
            TrackQueueProcessor.TrackData data = new TrackQueueProcessor.TrackData();
            data.url = ClickUtil.replaceMacros(trackUrl, width, height, downX, downY, upX, upY, videoTime, -1, System.currentTimeMillis());
            // adDataProxy must be non-null here. Every caller only gets this far after a non-null
            // adsBean, which needs it.
            data.maxAgeMillis = adDataProxy.getExpireTime();
            // add() returns false for a URL already in flight, so an identical URL is queued only
            // once.
            if (processor.inFlightUrls.add(data.url)) {
                queue.offer(data);
            }
        }
    }

    /**
     * 服务端校验激励
     */
    public static void verifyReward(String userId, String transId, String extraInfo, AdDataProxy adDataProxy,
                                    final VerifyRewardListener listener) {
        try {
            JSONObject params = new JSONObject();
            // A null user_id or extra_info is sent as "". A null transId removes the trans_id key
            // instead.
            params.put("user_id", userId != null ? userId : "");
            params.put("trans_id", transId);
            params.put("extra_info", extraInfo != null ? extraInfo : "");
            // A null adDataProxy throws here, and the catch below turns it into 60010.
            params.put("bid_id", adDataProxy.getBidId());
            params.put("spos_id", adDataProxy.getSlotId());
            HttpUtil.PostRequestBuilder builder = new HttpUtil.PostRequestBuilder(Constant.REWARD_VERIFY_URL);
            builder.body = params.toString();
            builder.successCallback = response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    // Only code 0 counts as verified. A missing code reads as -1 and is reported
                    // as an error.
                    if (code == 0) {
                        // An exception thrown by onRewardVerified is only logged, so the listener
                        // is not also told of an error.
                        try {
                            listener.onRewardVerified();
                        } catch (Exception e) {
                            LogUtils.reportErrorAsync("AdDataModel", e);
                        }
                    } else {
                        listener.onRewardVerifyError(code, json.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.reportErrorAsync("AdDataModel", e);
                    listener.onRewardVerifyError(60010, Utils.getStackTraceSummary(e));
                }
            };
            // The failure's own message is used when it is non-empty; otherwise the default text
            // for 60010 is used.
            builder.failureCallback = (code, msg) -> listener.onRewardVerifyError(60010,
                    TextUtils.isEmpty(msg) ? ErrorMsg.getMessage(60010) : msg);
            builder.execute();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdDataModel", e);
            listener.onRewardVerifyError(60010, ErrorMsg.getMessage(60010));
        }
    }

    public interface LoadListener {
        void onLoadSuccess(AdDataProxy adDataProxy);

        void onLoadError(int code, String msg);
    }

    public interface VerifyRewardListener {
        void onRewardVerified();

        void onRewardVerifyError(int code, String msg);
    }
}
