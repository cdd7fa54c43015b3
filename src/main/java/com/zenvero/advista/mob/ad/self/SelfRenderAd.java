/*
 * Loads one self-rendered feed ad through AdDataModel and hands it to the caller as
 * NativeFeedsData. It then turns the view callbacks from SelfRenderView (touch, click, shake,
 * container too small) into exposure and click reports. The exposed flag keeps exposure to at most
 * once, and it also ends the polling in pollExposure. Touch coordinates saved by the touch
 * callbacks are passed on to click handling. loadAd must succeed before clicks reach adDealProxy,
 * and renderView must be set before pollExposure or doExposure runs. When the host is an
 * AppCompatActivity, its pause, resume and destroy events reach this object automatically.
 */
package com.zenvero.advista.mob.ad.self;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.entity.ErrorMsg;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogParams;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataModel;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.AdDataUtil;
import com.zenvero.advista.mob.ad.AdDealProxy;
import com.zenvero.advista.mob.ad.LogDataProxy;
import com.zenvero.advista.mob.view.ViewListener;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.AdHandler;
import com.zenvero.advista.util.ViewVisibilityChecker;

/**
 * 自渲染业务类，接受自渲染策略
 */
public class SelfRenderAd implements ViewListener, LifecycleObserver {

    /**
     * Set to null in onActivityDestroy, so every call that uses it must come before destroy.
     */
    public Activity activity;
    public final AdLoadParams loadParams;
    public NativeAdListener loadListener;
    public NativeAdEventListener adEventListener;
    public LogDataProxy logProxy;
    public final AdDataModel dataModel;
    public SelfRenderView renderView;
    public AdDataProxy adData;
    public NMPlayerView playerView;
    public AdDealProxy adDealProxy;
    /**
     * Set only when a load succeeds and passes the checks in onLoadSuccess.
     */
    public long loadTimeMillis; // 加载时间戳
    /**
     * Budget hours converted to milliseconds, for example 2 hours becomes 2 × 3600 × 1000 =
     * 7,200,000; it stays 0 when the response has no budget.
     */
    public long budgetTimeMillis;
    /**
     * Filled by onTouchDown and onTouchUp and passed to handleClick and reportClick; they stay 0
     * until the first touch.
     */
    public int downX = 0, downY = 0, upX = 0, upY = 0; // 记录按下/抬起时的坐标
    public AdHandler handler;
    /**
     * Also set by onContainerSmall, which blocks all later exposure even though none was reported.
     */
    public boolean exposed = false;

    public SelfRenderAd(Activity activity, String requestId, AdLoadParams loadParams, NativeAdListener loadListener) {
        this.activity = activity;
        this.loadParams = loadParams;
        // The scene is always feeds; its ordinal is logged as spos_type.
        BidRequestEntity.SpaceScene scene = BidRequestEntity.SpaceScene.feeds;
        String sposId = loadParams.sposId;
        this.loadListener = loadListener;
        handler = new AdHandler(activity);
        logProxy = new LogDataProxy(activity);
        logProxy.addParam("spos_id", sposId);
        logProxy.addParam("spos_type", "" + scene.ordinal());
        logProxy.addParam("c_request_id", requestId);
        dataModel = new AdDataModel(activity, requestId, sposId, scene, loadParams.width, loadParams.height, logProxy, 5000, null);
        // 监听生命周期，自动同步广告SDK生命周期
        if (this.activity != null && this.activity instanceof AppCompatActivity) {
            ((AppCompatActivity) this.activity).getLifecycle().addObserver(this);
        }
    }


    @Override
    public void onTouchDown(int x, int y) {
        downX = x;
        downY = y;
    }

    @Override
    public void onTouchUp(int x, int y) {
        upX = x;
        upY = y;
    }

    @Override
    public void onClick() {
        try {
            // 曝光容错处理
            if (!exposed) {
                doExposure();
            }
            LogUtils.reportWithParams(activity, 8, 1, 0, logProxy.toSelectedJson());
            // Null until loadAd succeeds, so clicks made before that skip click handling.
            if (adDealProxy != null) {
                adDealProxy.handleClick(downX, downY, upX, upY);
            }
            // Marks the click as user-initiated in the shared log params; onShake writes
            // USER_SHAKE instead.
            logProxy.addParam("click_scene", LogParams.ClickScene.USER_CLICK.value);
            if (dataModel != null) {
                // 处理点击上报，跳转回调外放处理
                if (dataModel.reportClick(downX, downY, upX, upY)) {
                    LogUtils.reportStage(this.activity, 8, 3, 0, "");
                    if (adEventListener != null) {
                        adEventListener.onAdClicked();
                    }
                }
            } else {
                LogUtils.reportStage(this.activity, 8, 3, 0, "");
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderAd", e);
        }

    }


    @Override
    public void onShake() {
        // SelfRenderView unregisters its sensors before calling this, so one registration yields
        // at most one shake click.
        ALog.d("ADVISTA", "ad onSensorChanged");
        if (!exposed) {
            doExposure();
        }
        logProxy.addParam("click_scene", LogParams.ClickScene.USER_SHAKE.value);
        LogUtils.reportWithParams(activity, 8, 1, 0, logProxy.toSelectedJson());
        adDealProxy.handleClick(downX, downY, upX, upY);
        if (dataModel != null) {
            // 处理点击上报，跳转回调外放处理
            if (dataModel.reportClick(downX, downY, upX, upY)) {
                LogUtils.reportStage(this.activity, 8, 3, 0, "");
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
            }
        } else {
            LogUtils.reportStage(this.activity, 8, 3, 0, "");
            if (adEventListener != null) {
                adEventListener.onAdClicked();
            }
        }
    }

    /**
     * No cleanup happens here; resources are released in onActivityDestroy.
     */
    @Override
    public void onRelease() {
    }

    @Override
    public void onContainerSmall() {
        ALog.d("ADVISTA", "ad onContainerSmall can not exposure");
        // Setting exposed here stops pollExposure and turns doExposure into a no-op, so the
        // failure callback replaces exposure.
        exposed = true;
        if (adEventListener != null) {
            adEventListener.onAdExposureFailed(70004, ErrorMsg.codeToMessages.get(70004));
        }
        // 容器尺寸过小时上报错误码
        LogUtils.reportErrorCode(activity, logProxy.toSelectedJson(), 70004);
    }

    /**
     * 监听容器可见度：容器持续可见后曝光
     */
    public void pollExposure() {
        // Polls visibility: if the container is mostly visible, it checks again after
        // EXPOSURE_CHECK_DELAY and exposes if still visible, otherwise it retries in 500 ms. For
        // example, hidden at first makes a check at 500 ms, and visible twice in a row reports
        // exposure.
        if (!exposed) {
            // 利用Handler延迟执行
            if (ViewVisibilityChecker.isMostlyVisible(renderView.container)) { // 当前可见度满足要求
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewVisibilityChecker.isMostlyVisible(renderView.container)) { // 再次校验可见度
                            ALog.d("ADVISTA", "feedsAdView doExposure");
                            doExposure();
                        } else {
                            SelfRenderAd.this.handler.postDelayed(SelfRenderAd.this::pollExposure, 500);
                        }

                    }
                }, Constant.EXPOSURE_CHECK_DELAY);
            } else {
                SelfRenderAd.this.handler.postDelayed(SelfRenderAd.this::pollExposure, 500);
            }
        } else {
            // Clears every pending task and message on this handler, not only the poll.
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 处理曝光
     */
    public void doExposure() {
        // Guard that keeps exposure to one per instance.
        if (exposed) {
            return;
        }
        // Reports the container's pixel size at the moment of exposure.
        dataModel.reportExposure(renderView.container.getWidth(), renderView.container.getHeight());
        if (adEventListener != null) {
            adEventListener.onAdExposure();
        }
        ALog.d("ADVISTA", "ad exposure success");
        exposed = true;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // On success, template-rendered ads are rejected with 70007. A nonzero code or no valid
        // ads ends the load without notifying loadListener. Otherwise it records timing, fills the
        // log params, builds the player for video, delivers the data, and only then creates
        // adDealProxy.
        dataModel.load(new AdDataModel.LoadListener() {
            @Override
            public void onLoadSuccess(AdDataProxy adProxy) {
                adData = adProxy;
                // 检查广告
                BidResponseEntity.SlotDataBean sd = AdDataUtil.getSlotDataBean(adData.responseEntity);
                // A missing slot counts as render type 0.
                int style = sd != null ? sd.renderType : 0;
                if (style == AdsTemplate.RenderType.TEMPLATE.value) {
                    if (loadListener != null) {
                        loadListener.onLoadError(70007, ErrorMsg.codeToMessages.get(70007));
                    }
                    LogUtils.reportStage(activity, 6, 3, 2, "");
                    return;
                } else if (adData.responseEntity.code != 0 || !AdDataUtil.hasValidAds(adData.responseEntity)) {
                    return;
                }
                loadTimeMillis = System.currentTimeMillis();
                budgetTimeMillis = 0L;
                if (adData.responseEntity.budget != null) {
                    budgetTimeMillis = adData.responseEntity.budget.hours * 3600 * 1000L;
                }
                logProxy.fillAdParams(adData);
                if (loadListener != null) {
                    if (adData.hasVideoMaterial()) {
                        // The player is created only when a listener exists to receive it.
                        playerView = new NMPlayerView(activity, adData.getVideoUrl());
                    }
                    loadListener.onNativeFeedAdLoaded(new NativeFeedsData(activity, SelfRenderAd.this, adData, playerView));
                }
                // Assigned after onNativeFeedAdLoaded returns, so a click during that callback
                // skips handleClick.
                adDealProxy = new AdDealProxy(activity, adData, dataModel, logProxy);
            }

            @Override
            public void onLoadError(int errorCode, String error) {
                if (loadListener != null) {
                    loadListener.onLoadError(errorCode, error);
                }
            }
        });
    }

    /**
     * 生命周期函数monior（1）页面退出
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        // Pending handler tasks are cancelled first so no poll runs against the released view. The
        // deal proxy, view and player are released next, and the references are dropped last.
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            // 销毁处理类
            if (adDealProxy != null) {
                adDealProxy.release();
                adDealProxy = null;
            }
            if (renderView != null) {
                renderView.release();
                renderView = null;
            }
            if (playerView != null) {
                playerView.destroy();
                playerView = null;
            }
            if (this.activity != null && this.activity instanceof AppCompatActivity) {
                ((AppCompatActivity) this.activity).getLifecycle().removeObserver(this);
            }
            activity = null;
            loadListener = null;
            adEventListener = null;
            adData = null;
            logProxy = null;
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderAd", e);
        }
    }

    /**
     * 生命周期函数monior（2）页面暂停
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        try {
            if (renderView != null) {
                ALog.d("ADVISTA", "SelfRenderView pauseAd");
                // Pausing only clears active; sensors stay registered, but onSensorChanged ignores
                // events until resumeAd sets it again.
                renderView.active = false;
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderAd", e);
        }
    }


    /**
     * 生命周期函数monior(1)页面显示
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        try {
            if (renderView != null) {
                // resumeAd sets active again and may register the sensors again.
                renderView.resumeAd();
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SelfRenderAd", e);
        }
    }
}
