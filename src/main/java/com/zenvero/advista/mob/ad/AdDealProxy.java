package com.zenvero.advista.mob.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean.BtnInteractionInfoBean;
import com.zenvero.advista.entity.BidResponseEntity.AdsBean.TracksBean;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.util.AdHandler;
import com.zenvero.advista.util.Utils;
import com.zenvero.advista.web.TrampolineActivity;
import com.zenvero.advista.web.WebActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告处理代理类： 处理广告点击事件（跳转第三方APP、网页、落地页等）
 */
public class AdDealProxy {

    public AdDataProxy adDataProxy;
    /**
     * Weak, so a pending poll does not keep the activity alive; release() also sets it to null.
     */
    public WeakReference<Activity> activityWeakReference;
    public AdHandler adHandler;
    public AdDataModel adDataModel;

    public LogDataProxy logDataProxy;
    /**
     * Touch points of the last type 2 click, substituted into deep-link track URL macros.
     */
    public int downX;
    public int downY;
    public int upX;
    public int upY;

    public AdDealProxy(Activity activity, AdDataProxy adDataProxy, AdDataModel adDataModel, LogDataProxy logDataProxy) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.adDataProxy = adDataProxy;
        this.adDataModel = adDataModel;
        this.logDataProxy = logDataProxy;
        this.adHandler = new AdHandler(activity);
    }

    private static final long POLL_INTERVAL_MS = 500;
    /**
     * 10 polls at 500 ms give about 5 seconds before a deep link is judged failed.
     */
    private static final int MAX_POLL_COUNT = 10; // 最多轮询10次，约5秒

    /**
     * 深度转化追踪相关成员
     */
    public boolean finished = false;
    /**
     * Counts checks that found this app still in the foreground; reset before every new poll
     * chain.
     */
    public int pollCount = 0;

    /**
     * 广告点击事件处理
     *
     * @param downX 按下时的 x 坐标
     * @param downY 按下时的 y 坐标
     * @param upX   松开时的 x 坐标
     * @param upY   松开时的 y 坐标
     */
    public final void handleClick(int downX, int downY, int upX, int upY) {
        // Button type picks the behaviour: 2 opens a deep link with a web fallback, 3 opens the
        // in-app web page, any other value does nothing.
        BtnInteractionInfoBean btnInteractionInfoBean = AdDataUtil.getAdsBean(adDataProxy.responseEntity) != null ? AdDataUtil.getAdsBean(adDataProxy.responseEntity).btnInteractionInfo : null;
        int btnType = btnInteractionInfoBean != null ? btnInteractionInfoBean.type : 0;
        switch (btnType) {
            // 落地页
            case 2: {
                this.downX = downX;
                this.downY = downY;
                this.upX = upX;
                this.upY = upY;
                finished = false;
                pollCount = 0;
                if (adHandler != null) {
                    // Drops any poll still pending from an earlier click so two chains never run
                    // at once.
                    adHandler.removeCallbacksAndMessages(null);
                }

                //落地页广告跳转三方广告商APP或下载APP
                AdsBean adsBean = AdDataUtil.getAdsBean(adDataProxy.responseEntity);
                BtnInteractionInfoBean btnInteractionInfo = adsBean != null ? adsBean.btnInteractionInfo : null;
                String landingPageUrl = btnInteractionInfo != null ? btnInteractionInfo.landingPageUrl : "";

                // 检测是否为小米系列手机或红米：小米/红米使用中间 Activity 方案，其他机型使用 chooser 方案
                boolean isXiaomi = false;
                String manufacturer = Build.MANUFACTURER;
                String brand = Build.BRAND;
                // A match on either manufacturer or brand selects the TrampolineActivity path;
                // both are trimmed and lowercased before comparing.
                if (manufacturer != null && (manufacturer.trim().toLowerCase().equals("xiaomi") || manufacturer.trim().toLowerCase().equals("redmi"))) {
                    isXiaomi = true;
                }
                if (!isXiaomi && brand != null && (brand.trim().toLowerCase().equals("xiaomi") || brand.trim().toLowerCase().equals("redmi"))) {
                    isXiaomi = true;
                }

                if (!isXiaomi) {
                    // Any exception while resolving or launching falls back to openDeepLink, which
                    // polls on success and runs the web fallback on failure.
                    try {
                        Activity activity = getActivity();
                        if (activity == null)
                            return;

                        if (TextUtils.isEmpty(landingPageUrl)) {
                            return;
                        }

                        // 使用 ACTION_VIEW，系统会优先选择已安装的目标应用
                        Intent innerIntent = new Intent(Intent.ACTION_VIEW);
                        innerIntent.setData(Uri.parse(landingPageUrl));
                        innerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 添加空的 referrer 以隐藏来源
                        innerIntent.putExtra("android.intent.extra.REFERRER", "");

                        String referrer = "";
                        // 清除包名和组件限制
                        innerIntent.setPackage(null);
                        innerIntent.setComponent(null);

                        // 构造 chooser，标题为空
                        Intent chooser = Intent.createChooser(innerIntent, referrer);

                        // Resolved against the inner intent, not the chooser, so an empty list
                        // means no installed app claims the URL.
                        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(innerIntent, 0);
                        boolean hasTarget = !resolveInfos.isEmpty();

                        if (hasTarget) {
                            activity.startActivity(chooser);
                            // 深度转化追踪：启动轮询检测本应用是否离开前台
                            pollCount = 0;
                            // The first check runs right after the launch, so it can still see
                            // this app in the foreground; such checks count toward the 10.
                            pollAppForeground();
                        } else {
                            // 未检测到可处理该 Intent 的组件，不发送 chooser，直接走降级流程
                            trackDeepFailAndOpenWeb();
                        }
                    } catch (Exception e) {
                        // 启动外部 intent 失败时直接打开链接，并上报日志
                        openDeepLink(landingPageUrl);
                        Activity reportActivity = getActivity();
                        LogUtils.reportErrorAsync("AdDealProxy", e);
                        LogUtils.reportDebug(reportActivity, 4, -1, Utils.getStackTraceSummary(e));
                    }
                } else {
                    // 先检查是否安装以决定是否使用中间 Activity
                    try {
                        Activity activity = getActivity();
                        if (activity == null)
                            return;

                        // 检查是否安装可处理深度链接的应用
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(viewIntent, 0);
                        boolean hasTarget = resolveInfos != null && !resolveInfos.isEmpty();

                        if (hasTarget) {
                            // 安装了：使用中间Activity处理
                            Intent trampolineIntent = new Intent(activity, TrampolineActivity.class);
                            trampolineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // 使用 Intent 数组启动
                            Intent[] intents = new Intent[]{trampolineIntent, viewIntent};
                            // Both intents start as one stack in array order, with the view intent
                            // ending on top.
                            activity.startActivities(intents);

                            // 深度转化追踪：启动轮询检测本应用是否离开前台
                            pollCount = 0;
                            pollAppForeground();
                        } else {
                            // 未安装：直接走降级流程
                            finished = true;
                            trackDeepFailAndOpenWeb();
                        }
                    } catch (Exception e) {
                        // 启动外部 intent 失败时直接打开链接，并上报日志
                        openDeepLink(landingPageUrl);
                        Activity reportActivity = getActivity();
                        LogUtils.reportErrorAsync("AdDealProxy", e);
                        LogUtils.reportDebug(reportActivity, 4, -1, Utils.getStackTraceSummary(e));
                    }
                }
                break;
            }
            // 网页
            case 3: {
                //网页跳转--内置浏览器打开url
                AdsBean adsBean = AdDataUtil.getAdsBean(adDataProxy.responseEntity);
                BtnInteractionInfoBean btnInteractionInfo = adsBean != null ? adsBean.btnInteractionInfo : null;
                String webUrl = btnInteractionInfo != null ? btnInteractionInfo.webUrl : "";
                Activity context = getActivity();
                if (context == null)
                    return;
                // webUrl may be "" when there is no interaction info; WebActivity receives it
                // unchanged under "loadUrl".
                Intent webIntent = new Intent(context, WebActivity.class);
                webIntent.putExtra("loadUrl", webUrl);
                context.startActivity(webIntent);
                LogUtils.reportDebug(context, 4, 0, "");
                break;
            }
        }
    }

    /**
     * Null for a collected, finishing or destroyed activity; every caller treats null as "skip the
     * UI step".
     */
    public final Activity getActivity() {
        Activity activity = activityWeakReference != null ? activityWeakReference.get() : null;
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            activity = null;
        return activity;
    }

    /**
     * Queues the deep-link failure tracks, reports the failure event, then opens the web URL
     * in-app; must not run after release(), which nulls adDataModel and logDataProxy.
     */
    public final void trackDeepFailAndOpenWeb() {
        AdDataProxy modelDataProxy = adDataModel.adDataProxy;
        if (AdDataUtil.hasValidAds(modelDataProxy.responseEntity)) {
            BidResponseEntity entity = modelDataProxy.responseEntity;
            ArrayList<String> deepTracks = new ArrayList<>();
            AdsBean trackAdsBean = AdDataUtil.getAdsBean(entity);
            TracksBean tracks = trackAdsBean != null ? trackAdsBean.tracks : null;
            if (tracks != null) {
                deepTracks = new ArrayList<>(tracks.deepLinkFailUrls);
            }
            if (!deepTracks.isEmpty()) {
                // One batch id covers every URL from this failure, built as
                // deep_fail_<millis>_<hash of the data proxy>.
                String batchId = "deep_fail_" + System.currentTimeMillis() + "_" + modelDataProxy.hashCode();
                for (String trackUrl : deepTracks) {
                    String url = ClickUtil.replaceMacros(trackUrl, 0, 0, downX, downY, upX, upY, 0L, -1, System.currentTimeMillis());
                    TrackQueueProcessor.TrackData data = new TrackQueueProcessor.TrackData();
                    data.url = url;
                    // Track lifetime is the slot's expiry value, 0 when the response has no slot
                    // data.
                    data.maxAgeMillis = modelDataProxy.getExpireTime();
                    data.type = 3;
                    data.createdAtMillis = System.currentTimeMillis();
                    data.batchId = batchId;
                    TrackQueueProcessor processor = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;
                    // 同一链接只入队一次
                    if (processor.inFlightUrls.add(data.url)) {
                        processor.deepLinkFailQueue.offer(data);
                    }
                }
            }
        }

        // Read once for both reports; the web launch below reads the activity again.
        Activity activity = getActivity();
        //追踪上报：深度链接失败
        LogUtils.reportEvent(activity, 8, 2, 2, logDataProxy.toSelectedJson());

        //跳转网页
        AdsBean adsBean = AdDataUtil.getAdsBean(adDataProxy.responseEntity);
        BtnInteractionInfoBean btnInteractionInfo = adsBean != null ? adsBean.btnInteractionInfo : null;
        String webUrl = btnInteractionInfo != null ? btnInteractionInfo.webUrl : "";
        Activity context = getActivity();
        if (context != null) {
            Intent webIntent = new Intent(context, WebActivity.class);
            webIntent.putExtra("loadUrl", webUrl);
            context.startActivity(webIntent);
        }
        LogUtils.reportDebug(activity, 4, 0, "");
    }

    /**
     * Setting finished and clearing queued callbacks first means a poll still in flight returns at
     * its first check.
     */
    public final void release() {
        finished = true;
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
            adHandler = null;
        }
        activityWeakReference = null;
        adDataProxy = null;
        adDataModel = null;
        logDataProxy = null;
    }

    /**
     * Plain ACTION_VIEW without a chooser; success starts polling, and any exception sets finished
     * and runs the web fallback immediately.
     */
    public final void openDeepLink(String landingPageUrl) {
        try {
            Activity activity = getActivity();
            if (activity == null || TextUtils.isEmpty(landingPageUrl)) {
                return;
            }

            // 使用 ACTION_VIEW 打开链接
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

            // 深度转化追踪：启动轮询检测本应用是否离开前台
            pollCount = 0;
            pollAppForeground();
        } catch (Exception e) {
            // ACTION_VIEW 失败后走降级流程
            finished = true;
            trackDeepFailAndOpenWeb();
            Activity activity = getActivity();
            LogUtils.reportErrorAsync("AdDealProxy", e);
            LogUtils.reportDebug(activity, 4, -1, Utils.getStackTraceSummary(e));
        }
    }

    /**
     * 轮询检测本应用是否仍在前台，判断深度链接是否成功唤起第三方应用
     * 本应用已离开前台（或无法判断）时：视为成功，发送深度转化成功 track
     * 轮询超时本应用仍在前台时：走降级处理
     */
    public final void pollAppForeground() {
        // Stops once an outcome is decided, after release(), or when the activity is gone; in that
        // last case no outcome is reported.
        if (finished || getActivity() == null) return;
        boolean stillInForeground = false;
        try {
            Activity activity = getActivity();
            if (activity != null) {
                ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                // Only this package's process is matched, so a list limited to the caller's own
                // processes is enough.
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses != null) {
                    String currentPackage = activity.getPackageName();
                    for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                        // Matches only the process named exactly after the package.
                        if (process.processName.equals(currentPackage)
                                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            stillInForeground = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 无法判断时视为已离开前台
        }

        // An exception above leaves this false, so a failed check counts as leaving the
        // foreground, that is, success.
        if (stillInForeground) {
            pollCount++;
            // Ten foreground readings, 500 ms apart, mean the target app never came to the front.
            if (pollCount >= MAX_POLL_COUNT) {
                // 超时 5秒
                finished = true;
                trackDeepFailAndOpenWeb();
                return;
            }

            // 继续轮询
            if (adHandler != null) {
                // Without a handler the chain stops here and no outcome is reported.
                adHandler.postDelayed(this::pollAppForeground, POLL_INTERVAL_MS);
            }
            return;
        }

        // 本应用已离开前台，视为深度链接唤起成功
        finished = true;
        // Mirrors the failure path, but queues into deepLinkSuccessQueue under a deep_success_
        // batch id.
        AdDataProxy modelDataProxy = adDataModel.adDataProxy;
        if (AdDataUtil.hasValidAds(modelDataProxy.responseEntity)) {
            BidResponseEntity entity = modelDataProxy.responseEntity;
            ArrayList<String> successTracks = new ArrayList<>();
            AdsBean trackAdsBean = AdDataUtil.getAdsBean(entity);
            TracksBean tracks = trackAdsBean != null ? trackAdsBean.tracks : null;
            if (tracks != null) {
                successTracks = new ArrayList<>(tracks.deepLinkSuccessUrls);
            }
            if (!successTracks.isEmpty()) {
                String batchId = "deep_success_" + System.currentTimeMillis() + "_" + modelDataProxy.hashCode();
                for (String trackUrl : successTracks) {
                    String url = ClickUtil.replaceMacros(trackUrl, 0, 0, downX, downY, upX, upY, 0L, -1, System.currentTimeMillis());
                    TrackQueueProcessor.TrackData data = new TrackQueueProcessor.TrackData();
                    data.url = url;
                    data.maxAgeMillis = modelDataProxy.getExpireTime();
                    data.type = 3;
                    data.createdAtMillis = System.currentTimeMillis();
                    data.batchId = batchId;
                    TrackQueueProcessor processor = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;
                    // 同一链接只入队一次
                    if (processor.inFlightUrls.add(data.url)) {
                        processor.deepLinkSuccessQueue.offer(data);
                    }
                }
            }
        }

        Activity reportActivity = getActivity();
        //追踪上报：深度转化成功
        LogUtils.reportEvent(reportActivity, 8, 2, 1, logDataProxy.toSelectedJson());
        LogUtils.reportDebug(reportActivity, 4, 0, "");
    }

}
