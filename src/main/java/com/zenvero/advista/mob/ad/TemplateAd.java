/*
 * Holds one ad from load to teardown: it keeps the load parameters, reporting and data helpers,
 * starts loading through AdDataModel, and shows the resulting view either in a Dialog over an
 * Activity (showAd) or inside a caller's container (showAdIn). Subclasses supply the view by
 * implementing createAdView, which must assign adView; both show paths then attach it, call
 * bindAdContent and start the auto-close timer. The view calls back through the ViewListener
 * methods for touches, clicks, sensor triggers and a too-small container, and these drive exposure
 * and click reporting and the AdListener. The showing, exposed and destroyed flags track the
 * lifecycle, and destroyAd clears the references, after which both show paths return early. While
 * bound to an AppCompatActivity, the instance also observes its lifecycle to pause, resume and
 * destroy along with it.
 */
package com.zenvero.advista.mob.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.ErrorMsg;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.data.AdDataCache;
import com.zenvero.advista.mob.view.BaseAdView;
import com.zenvero.advista.mob.view.ViewListener;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.AdHandler;
import com.zenvero.advista.util.DeviceUtils;
import com.zenvero.advista.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @description: 封装了广告显示、控制和管理的抽象类
 */

public abstract class TemplateAd
        implements ViewListener,LifecycleObserver {


    /**
     * Set true only at the end of a successful show and false again in closeAd or destroyAd; while
     * true, both show paths refuse with 70006 and the dialog's key listener consumes Back.
     */
    public boolean showing = false;

    // 标识广告是否已经销毁
    public boolean destroyed = false;

    // 标识广告是否已经上报曝光
    public boolean exposed = false;

    // 请求加载是否结束
    public boolean loadFinished = false;

    //请求加载回来后需要立即展示
    public boolean pendingShow = false;

    // 广告位id
    public final String sposId;

    // 广告尺寸
    public final int width;
    public final int height;

    // 请求的id
    public final String requestId;

    // 广告类型
    public final BidRequestEntity.SpaceScene spaceScene;

    // 广告载入的时间
    public long loadTime;

    // 广告有效期
    public long cacheTimeout;

    /**
     * Created once in the constructor with this instance and returned by getAdControllerProxy;
     * unlike most fields it is not cleared in destroyAd.
     */
    public final AdControllerProxy controllerProxy;

    // 数据上报
    public final LogDataProxy logDataProxy;

    // 广告载入参数
    public AdLoadParams loadParams;

    // 广告展示视图
    public BaseAdView adView;


    // 广告业务模块
    public AdDataModel adDataModel;

    // 广告数据访问代理
    public AdDataProxy adDataProxy;

    // 广告数据缓存
    public AdDataCache adDataCache;

    // 广告交互代理
    public AdDealProxy adDealProxy;

    // 广告监听回调
    public AdListener adListener;

    // 延时操作
    public AdHandler adHandler;

    // 展示所在的dialog
    public Dialog dialog;

    /**
     * Strong reference to the bound Activity, set by bindActivity or prepareAdView and null until
     * then; destroyAd uses it to restore orientation and remove the lifecycle observer before
     * setting it to null.
     */
    public Activity activity = null;

    /**
     * Milliseconds until DelayedExposureTask runs, chosen per scene in startAutoCloseTimer; for
     * incentive and any other unlisted scene it keeps its previous value, initially 0.
     */
    public int closeDelay = 0;

    /**
     * Saved by showAdIn just before it installs BackBlockingWindowCallback; restoreWindowCallback
     * puts this value back and then clears both fields.
     */
    public Window.Callback originalWindowCallback;
    public Window.Callback wrappedWindowCallback;

    // 绑定 Activity 之前的屏幕方向
    public int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    // 构造函数
    public TemplateAd(Activity activity,
                      String requestId,
                      BidRequestEntity.SpaceScene spaceScene,
                      AdLoadParams loadParams,
                      AdListener adListener) {
        // Only a weak reference is kept here; the strong activity field stays null until
        // bindActivity or prepareAdView assigns it.
        this.activityRef = new WeakReference<>(activity);
        this.requestId = requestId;
        this.spaceScene = spaceScene;

        this.loadParams = loadParams;
        // loadParams must be non-null. sposId, width and height are copied into final fields, so
        // they stay readable after destroyAd sets loadParams to null.
        this.sposId = loadParams.sposId;
        this.width = loadParams.width;
        this.height = loadParams.height;
        int  loadTimeOut = loadParams.loadTimeOut;

        this.adListener = adListener;

        // activity must be non-null; the handler, the log proxy and the data model are given its
        // application context rather than the Activity itself.
        Context context = activity.getApplicationContext();
        adHandler = new AdHandler(context);
        controllerProxy = new AdControllerProxy(this);


        // 创建广告上报代理
        logDataProxy = new LogDataProxy(context);
        // Base params for this ad's reports; spos_type is the scene's enum ordinal as a string, so
        // the first SpaceScene constant is sent as "0".
        logDataProxy.addParam("appid", DeviceUtils.getStoredValue("appid"));
        logDataProxy.addParam("spos_id", sposId);
        logDataProxy.addParam("spos_type", spaceScene.ordinal() + "");
        logDataProxy.addParam("c_request_id", requestId);

        // 创建业务层,处理广告请求 载入
        adDataModel = new AdDataModel(context,
                requestId,
                sposId,
                spaceScene,
                loadParams.width,
                loadParams.height,
                logDataProxy,
                loadTimeOut,
                adListener);
    }

    /**
     * 显示广告
     *
     */
    public void showAd(Activity activity) {
        // 上报广告展示请求
        LogUtils.reportWithParams(activity, 7, 0, 0, logDataProxy.toSelectedJson());
        // Checks run in a fixed order, and the first one that fails notifies onShowError, reports
        // its code and returns: unusable activity 70009, no valid ad data 60001, destroyed 70005,
        // feeds scene 70003, already showing 70006, expired cache 70002. Because feeds is rejected
        // here but accepted by showAdIn, a feeds ad can only be shown through showAdIn.
        try {

            // 依赖的Activity为空
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70009);
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA","show ad error errCode:" + 70009 + ",msg:" + errorMessages.get(70009));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70009, errorMessages.get(70009));
                }
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70009));
                return;
            }

            // 在请求广告之前，先判断是否存在有效广告数据
            if (!destroyed && !AdDataUtil.hasValidAds(adDataProxy.responseEntity)) {
                // The valid-data check runs only while not destroyed, so a destroyed ad skips it
                // and fails with 70005 below. adDataProxy is dereferenced here, so it must already
                // be assigned when any show call is made.
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA","show ad error errCode:" + 60001 + ",msg:" + errorMessages.get(60001));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(60001, errorMessages.get(60001));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 60001);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(60001));
                return;
            }

            // 广告已被销毁
            if (destroyed) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA","show ad error errCode:" + 70005 + ",msg:" + errorMessages.get(70005));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70005, errorMessages.get(70005));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70005);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70005));
                return;
            }

            if (spaceScene == BidRequestEntity.SpaceScene.feeds) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA","show ad error errCode:" + 70003 + ",msg:" + errorMessages.get(70003));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70003, errorMessages.get(70003));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70003);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70003));
                return;
            }

            // 广告正在展示
            if (showing) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA","show ad error errCode:" + 70006 + ",msg:" + errorMessages.get(70006));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70006, errorMessages.get(70006));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70006);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70006));
                return;
            }

            // 广告缓存过期
            long now = System.currentTimeMillis();
            // The ad is expired once more than cacheTimeout ms have passed since loadTime. For
            // example, with loadTime 1,000 and cacheTimeout 30,000, a show at 31,000 passes
            // because 30,000 is not greater, and a show at 31,001 fails with 70002.
            if (now - loadTime > cacheTimeout) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA","show ad error errCode:" + 70002 + ",msg:" + errorMessages.get(70002));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70002, errorMessages.get(70002));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70002);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70002));
                return;
            }

            // Binding locks orientation, moves the lifecycle observer and rebuilds adDealProxy; it
            // also destroys any existing adView and nulls it, so on this path the view is always
            // recreated below.
            bindActivity(activity);

            if (adView == null) {
                createAdView(TemplateAd.this);
                // createAdView is expected to set adView; if it stays null, nothing further
                // happens: no dialog is shown, no callback fires and showing stays false. The
                // cache is assigned before prepareMedia runs.
                if (adView != null && adDataCache != null) {
                    adView.adDataCache = adDataCache;
                }
                if (adView != null) {
                    adView.prepareMedia();
                }
            }

            if (adView != null) {
                adView.setClickable(true);

                if (spaceScene == BidRequestEntity.SpaceScene.incentive) {
                    // 激励视频广告使用全屏主题
                    dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                } else {
                    dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                }
                dialog.setContentView(adView);
                dialog.setCancelable(false);
                // Only the release of Back is consumed, and only while showing is true. Since
                // showing is set after dialog.show(), the check takes effect once the show has
                // completed; setCancelable(false) above separately stops the dialog from
                // cancelling itself.
                dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && showing) {
                        ALog.debug("ADVISTA", "ad is show, ignore backPressed");
                        return true;
                    }
                    return false; // 不消费，交给系统处理
                });

                Window window = dialog.getWindow();
                if (window != null) {
                    // 应用窗口类型
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                    // 不同的广告类型设置，不同的布局全屏方式
                    if (spaceScene == BidRequestEntity.SpaceScene.incentive) {
                        //激励广告全屏
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        // The incentive dialog is stretched to full width and height. The other
                        // branch does not set a size and instead lays the content out behind a
                        // transparent status bar.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // 其他广告类型全屏
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);  // 设置状态栏颜色为透明
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                    }
                }
                // Rechecked because view and dialog creation ran after the first activity check.
                // This return sends no listener callback and leaves the orientation lock and
                // observer from bindActivity in place.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    ALog.error("ADVISTA", "Activity destroyed before dialog show");
                    return;
                }
                dialog.show();

                if (dialog.getWindow() != null) {
                    dialog.getWindow().getDecorView().requestFocus(); // 强制获取输入事件
                }

                // The view is opened and bound only after the dialog is visible. The timer starts
                // next, and showing is set last, so an exception anywhere earlier leaves showing
                // false.
                adView.setOpen(true);
                adView.bindAdContent();
                startAutoCloseTimer();
                showing = true;
                ALog.debug("ADVISTA","show ad success");
                LogUtils.reportDebug(activity, 3, 0, "Advista ad show success + c_requestId = " + adDataProxy.getBidId() + " sposId = " + this.sposId + " adType = " + this.spaceScene + "aeCpm = " + adDataProxy.getPrice());
            }
        } catch (Exception e) {
            // An exception is only reported; no onShowError is sent, and whatever was set up so
            // far, such as the binding or the dialog, is left as it is.
            LogUtils.reportErrorAsync("TemplateAd", e);
            LogUtils.reportDebug(activity, 3, -1, Utils.getStackTraceSummary(e));
        }
    }

    /**
     * 关闭广告视图
     */
    public void closeAd() {
        // Only a showing ad that has not been destroyed is closed; otherwise only a log line is
        // written. A close always ends in destroyAd, so a closed instance cannot be shown again.
        try {
            if (destroyed) {
                ALog.error("ADVISTA", "closeAd error,ad has destroyed");
                return;
            }
            if (!showing) {
                ALog.error("ADVISTA", "closeAd error,ad is not showing");
                return;
            }
            // 关闭对话框
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (adView != null) {
                // A parent exists for the showAdIn path, where the view sits in the caller's
                // container. setOpen(false) is called only when the view had a parent.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    adView.setOpen(false);
                }
                ALog.debug("ADVISTA","closeAd success");
                showing = false;
                restoreWindowCallback();
            }

            // 通知广告关闭
            if (adListener != null) {
                // onAdClosed must come before destroyAd, because destroyAd sets adListener to
                // null.
                adListener.onAdClosed();
            }
            // 销毁广告相关资源
            destroyAd();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TemplateAd", e);
        }
    }


    /**
     * 销毁广告相关资源
     */


    public final void destroyAd() {
        // Each step is null-guarded, so a repeated call finds every field already cleared and only
        // sets the flags again and logs. The order matters: orientation and observer removal need
        // the activity field, which is nulled only further down.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            if (adView != null) {
                // restoreWindowCallback reads the activity field, which is still set at this
                // point, and it runs before the view is destroyed.
                showing = false;
                restoreWindowCallback();
                adView.destroy();
                adView = null;
            }

            // 恢复 Activity 方向
            try {
                // savedOrientation was captured by bindActivity. If the activity came only from
                // prepareAdView, it still holds SCREEN_ORIENTATION_UNSPECIFIED, and that value is
                // applied.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.setRequestedOrientation(savedOrientation);
                }
            } catch (Exception e) {
                LogUtils.reportErrorAsync("TemplateAd", e);
            }

            // 设置销毁状态
            destroyed = true;
            loadFinished = false;
            // Clearing the handler drops any pending auto-close task, so it does not run after
            // teardown; startAutoCloseTimer calls made later find adHandler null.
            if (adHandler != null) {
                adHandler.removeCallbacksAndMessages(null); // 移除所有 Runnable / 消息
                adHandler = null;
            }


            // This must run before activity is set to null below; otherwise the observer would
            // stay registered on the Activity's lifecycle.
            if (activity != null && activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).getLifecycle().removeObserver(this);
            }

            // 解除广告跳转对象
            if (adDealProxy != null) {
                adDealProxy.release();
                adDealProxy = null;
            }

            // 先置空各种监听器 取消回调引用
            adListener = null;

            // 释放activity引用
            activity = null;

            // 释放activity弱引用
            activityRef = null;

            // The fields are cleared on the model object itself, so any other holder of the same
            // model also loses these references.
            if (adDataModel != null) {
                // 清空回调
                adDataModel.adListener = null;
                // 释放数据代理引用
                adDataModel.adDataProxy = null;

                adDataModel.logDataProxy = null;
                // 释放弱引用
                adDataModel.contextRef = null;

                adDataModel = null;
            }
            if (adDataCache != null) {
                adDataCache.clear();
                adDataCache = null;
            }
            if(adDataProxy != null){
                adDataProxy = null;
            }
            if(loadParams != null){
                loadParams = null;
            }


        } catch (Exception e) {
            LogUtils.reportErrorAsync("TemplateAd", e);
        }
        // Logged outside the try, so it runs even when a teardown step throws; spaceScene is final
        // and survives teardown.
        ALog.debug("ADVISTA", "ad destroy requestId = "+requestId+" type = " + spaceScene.value);
    }

    public AdControllerProxy getAdControllerProxy(){
        return controllerProxy;
    }

    /**
     * The original callback is restored only if the window still holds this instance's wrapper, so
     * a callback set on the window afterwards is not replaced. The finally block clears the saved
     * pair in every case, including when no activity is bound.
     */
    public final void restoreWindowCallback() {
        try {
            if (activity != null && activity.getWindow() != null
                    && wrappedWindowCallback != null
                    && activity.getWindow().getCallback() == wrappedWindowCallback) {
                activity.getWindow().setCallback(originalWindowCallback);
            }
        } catch (Exception ignored) {
        } finally {
            wrappedWindowCallback = null;
            originalWindowCallback = null;
        }
    }

    /**
     * 暂停广告视图
     */
    public void pauseAdView() {
        // Called from onActivityPause; a null adView is ignored.
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TemplateAd", e);
        }
    }

    /**
     * 广告曝光
     */
    public final void reportExposure() {
        // exposed limits this to one report per instance. onContainerSmall also sets it, which
        // stops exposure from ever being reported. adDataModel and adView must be non-null here,
        // and the view's current size in pixels is what gets reported.
        if (exposed) {
            return;
        }
        // 上报曝光
        adDataModel.reportExposure(adView.getWidth(), adView.getHeight());
        if (adListener != null) {
            adListener.onAdExposure();
        }
        ALog.debug("ADVISTA","ad exposure success");
        // The flag is set only after the report and the callback have finished, so if either one
        // throws, the flag stays false and a later call tries again.
        exposed = true;
    }

    /**
     * 广告加载
     */
    public final void startLoad() {
        // The start time is recorded on logDataProxy before the model begins loading. The outcome
        // arrives through the TemplateAdLoadListener bound to this ad, not as a return value.
        ALog.debug("ADVISTA", "ad start load");
        // 记录广告开始加载时间
        long loadStartTime = System.currentTimeMillis();
        logDataProxy.startTime = loadStartTime;

        // 设置加载结果回调
        adDataModel.load(new TemplateAdLoadListener(this));
    }

    /**
     * The coordinates are kept until the next click, where handleClick and reportClick receive the
     * latest down and up points; before any touch they are 0.
     */
    @Override
    public final void onTouchDown(int x, int y) {
        this.downX = x;
        this.downY = y;
    }

    public int downX;
    public int downY;
    public int upX;
    public int upY;

    @Override
    public final void onTouchUp(int x, int y) {
        this.upX = x;
        this.upY = y;
    }

    /**
     * A click first counts as exposure if none has been reported yet. The deal proxy then handles
     * the jump, and only after that is the click reported. onAdClicked fires only when reportClick
     * returns true, or unconditionally once the model is gone. adDealProxy is dereferenced, so
     * bindActivity or prepareAdView must have created it.
     */
    @Override
    public void onAdClick() {
        if (adView != null) {
            logDataProxy.addParam("click_scene", adView.clickScene.value);
        }
        if (!exposed) {
            reportExposure();
        }
        LogUtils.reportWithParams(activity, 8, 1, 0, logDataProxy.toSelectedJson());

        // 进行跳转处理
        adDealProxy.handleClick(downX, downY, upX, upY);
        // 上报点击
        if (adDataModel != null) {
            if (adDataModel.reportClick(downX, downY, upX, upY)) {
                LogUtils.reportStage(activity, 8, 3, 0, "");
                // 通知广告点击
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        } else {
            LogUtils.reportStage(activity, 8, 3, 0, "");
            // 通知广告点击
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
        // The subclass close hook runs last, after all reporting and callbacks.
        applyCloseBehavior();
    }

    /**
     * This follows the same flow as onAdClick, but it requires adView, adDealProxy and adDataModel
     * to be set, and onAdClicked depends only on reportClick returning true.
     */
    @Override
    public final void onSensorChanged() {
        logDataProxy.addParam("click_scene", adView.clickScene.value);
        ALog.debug("ADVISTA", "ad onSensorChanged");
        if (!exposed) {
            reportExposure();
        }
        LogUtils.reportWithParams(activity, 8, 1, 0, logDataProxy.toSelectedJson());

        // 进行跳转处理
        adDealProxy.handleClick(downX, downY, upX, upY);
        // 上报点击
        if (adDataModel.reportClick(downX, downY, upX, upY)) {
            LogUtils.reportStage(activity, 8, 3, 0, "");
            // 通知广告点击
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
        applyCloseBehavior();
    }

    // 当广告视图进入小屏幕时，广告无法曝光，通知客户端错误
    @Override
    public final void onContainerSmall() {
        // Setting exposed here stops reportExposure from reporting for this instance. The failure
        // goes to onLoadError rather than onShowError, with code 70004.
        ALog.debug("ADVISTA", "ad onContainerSmall can not exposure");
        exposed = true;
        if (adListener != null) {
            HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
            adListener.onLoadError(70004, errorMessages.get(70004));
        }
        LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70004);
    }

    /**
     * 是否可以手动关闭
     */
    public boolean isDismissible() {
        // Always true in this class; it is not final, so a subclass can return a different answer.
        return true;
    }


    /**
     * 开启自动关闭计时器
     */
    public void startAutoCloseTimer() {
        // Feeds sets closeDelay but never posts a task. Splash, interstitial and incentive each
        // post one DelayedExposureTask per call, and incentive uses whatever closeDelay already
        // holds. Since onAdShown also calls this method, each call adds a separate task.
        try {
            switch (spaceScene) {
                case feeds:
                    closeDelay = Constant.BANNER_CLOSE_DELAY;
                    break;
                case splash:
                    closeDelay = Constant.SPLASH_CLOSE_DELAY;
                    break;
                case interstitial:
                    closeDelay = Constant.INTERSTITIAL_CLOSE_DELAY;
                    break;
                case incentive:
                default:
                    break;
            }

            if (spaceScene != BidRequestEntity.SpaceScene.feeds) {
                // 定时关闭（非 Banner 类型）
                adHandler.postDelayed(new DelayedExposureTask(this), closeDelay);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TemplateAd", e);
        }

    }

    /**
     * 绑定 Activity 到广告
     *
     * @param newActivity 新的 Activity
     */
    public final void bindActivity(Activity newActivity) {
        // 移除旧 Activity 的生命周期监听
        if (activity != null) {
            // The previous Activity, if there is one, is unhooked first: its observer is removed
            // and its orientation is restored to savedOrientation, all before savedOrientation is
            // overwritten for the new Activity.
            if (activity instanceof AppCompatActivity) {
                try {
                    ((AppCompatActivity) activity).getLifecycle().removeObserver(this);
                } catch (Exception e) {
                }
            }
            try {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.setRequestedOrientation(savedOrientation);
                }
            } catch (Exception ignored) {
            }
        }

        // Every bind leaves adView null, which is why both show paths recreate the view after
        // binding.
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Exception e) {
            }
            adView = null;
        }

        // 更新 Activity
        activity = newActivity;

        // newActivity must be non-null. Its own setting is saved before locking, so destroyAd or
        // the next bind can put it back; for example, a portrait-only Activity gets portrait back
        // rather than LOCKED.
        savedOrientation = newActivity.getRequestedOrientation();
        // 锁定当前屏幕方向
        newActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // 注册新的生命周期监听
        if (activity != null && activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getLifecycle().addObserver(this);
        }

        // 替换广告处理代理
        if (adDealProxy != null) {
            adDealProxy.release(); // 移除旧代理的 activity 依赖
        }
        // A new proxy is built for each bind, using the new Activity and the current data, model
        // and log proxies.
        adDealProxy = new AdDealProxy(newActivity, adDataProxy, adDataModel, logDataProxy);

        ALog.debug("ADVISTA", "bindActivity: ".concat(newActivity.getClass().getSimpleName()));
    }


    /**
     * Activity销毁，则销毁广告
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        // Teardown on ON_DESTROY releases every Activity reference, and unlike closeAd it sends no
        // onAdClosed.
        try{
            destroyAd();
        }catch (Exception e){
            LogUtils.reportErrorAsync("TemplateAd", e);
        }
    }


    /**
     * Activity 暂停 → 广告也必须暂停
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        // These lifecycle callbacks arrive only for AppCompatActivity hosts, because bindActivity
        // registers the observer only for those.
        ALog.error("ADVISTA", "ad onActivityPause");
        pauseAdView();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        ALog.error("ADVISTA", "ad onActivityResume");
        // When the host resumes, this calls onShown on the view; a missing view is ignored.
        try {
            if (adView != null) {
                adView.onShown();
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TemplateAd", e);
        }
    }

    /**
     * 显示广告
     *
     * @param container 广告容器
     */
    public final void showAdIn(ViewGroup container) {

        // When no Activity is bound, the weak reference is used instead, as for a feeds ad that
        // was never passed through bindActivity.
        Activity actualActivity = activity;
        if (actualActivity == null) {
            if (activityRef != null) {
                actualActivity = activityRef.get();
            }
        }

        // This failure sends onShowError(70009) but, unlike showAd, writes no error-code report.
        if (actualActivity == null || actualActivity.isFinishing() || actualActivity.isDestroyed()) {
            ALog.error("ADVISTA", "show ad error: activity is null or destroyed");
            if (adListener != null) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                adListener.onShowError(70009, errorMessages.get(70009));
            }
            return;
        }

        // 上报广告展示请求
        LogUtils.reportWithParams(actualActivity, 7, 0, 0, logDataProxy.toSelectedJson());

        // Then, in order: no valid data 60001, destroyed 70005, incentive scene 70008, already
        // showing 70006, null container 70001, expired cache 70002. Incentive ads are therefore
        // shown only through showAd's dialog.
        try {
            // 在请求广告之前，先判断是否存在有效广告数据
            if (!destroyed && !AdDataUtil.hasValidAds(adDataProxy.responseEntity)) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA", "show ad error errCode:" + 60001 + ",msg:" + errorMessages.get(60001));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(60001, errorMessages.get(60001));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 60001);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(60001));
                return;
            }

            if (destroyed) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA", "show ad error errCode:" + 70005 + ",msg:" + errorMessages.get(70005));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70005, errorMessages.get(70005));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70005);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70005));
                return;
            }

            if (spaceScene == BidRequestEntity.SpaceScene.incentive) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA", "show ad error errCode:" + 70008 + ",msg:" + errorMessages.get(70008));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70008, errorMessages.get(70008));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70008);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70008));
                return;
            }

            // 广告正在展示
            if (showing) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA", "show ad error errCode:" + 70006 + ",msg:" + errorMessages.get(70006));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70006, errorMessages.get(70006));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70006);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70006));
                return;
            }

            // 父容器需要存在
            if (container == null) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA", "show ad error errCode:" + 70001 + ",msg:" + errorMessages.get(70001));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70001, errorMessages.get(70001));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70001);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70001));
                return;
            }

            // 缓存过期
            long now = System.currentTimeMillis();
            if (now - loadTime > cacheTimeout) {
                HashMap<Integer, String> errorMessages = ErrorMsg.errorMessages;
                ALog.error("ADVISTA", "show ad error errCode:" + 70002 + ",msg:" + errorMessages.get(70002));
                // 通知外部调用者
                if (adListener != null) {
                    adListener.onShowError(70002, errorMessages.get(70002));
                }
                LogUtils.reportErrorCode(activity, logDataProxy.toSelectedJson(), 70002);
                LogUtils.reportDebug(activity, 3, -1, errorMessages.get(70002));
                return;
            }

            // Feeds ads are placed without binding: no orientation lock, no lifecycle observer and
            // no new adDealProxy. A feeds ad therefore needs prepareAdView to have created the
            // deal proxy before clicks can be handled.
            if (spaceScene != BidRequestEntity.SpaceScene.feeds){
                bindActivity(actualActivity);
            }

            // For feeds, a view already built, for example by buildAdView, is reused. Other scenes
            // always rebuild it here, because bindActivity nulled it.
            if (adView == null) {
                createAdView(TemplateAd.this);
                if (adView != null && adDataCache != null) {
                    adView.adDataCache = adDataCache;
                }
                if (adView != null) {
                    adView.prepareMedia();
                }
            }

            if (adView != null) {
                adView.setClickable(true);

                // Earlier content is removed, so the ad is the container's only child and fills
                // it.
                container.removeAllViews();

                // 创建 LayoutParams 对象
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                container.addView(adView, params);
                adView.setOpen(true);
                adView.bindAdContent();
                // Unlike the dialog path, this path also calls onAdReady.
                adView.onAdReady();
                startAutoCloseTimer();
                // The window callback is wrapped only while no wrapper is recorded, so a second
                // show cannot wrap it twice before restoreWindowCallback clears the pair. The
                // saved original is what closeAd or destroyAd put back.
                if (spaceScene != BidRequestEntity.SpaceScene.feeds) {
                    try {
                        // 包装 Activity 的窗口回调，展示期间拦截按键事件
                        if (activity != null && activity.getWindow() != null && wrappedWindowCallback == null) {
                            originalWindowCallback = activity.getWindow().getCallback();
                            wrappedWindowCallback = new BackBlockingWindowCallback(this, originalWindowCallback);
                            activity.getWindow().setCallback(wrappedWindowCallback);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                showing = true;
                ALog.debug("ADVISTA","show ad success");
                LogUtils.reportDebug(activity, 3, 0, "Advista ad show success + c_requestId = " + adDataProxy.getBidId() + " sposId = " + this.sposId + " adType = " + this.spaceScene + "aeCpm = " + adDataProxy.getPrice());
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TemplateAd", e);
            LogUtils.reportDebug(activity, 3, -1, Utils.getStackTraceSummary(e));
        }
    }

    /**
     * The skip callback and report are always sent, but closeAd then returns without closing if
     * the ad is not showing or is already destroyed.
     */
    public final void handleSkip() {
        if (adListener != null) {
            adListener.onAdSkipped();
        }
        ALog.debug("ADVISTA", "ad onSkipClicked");
        // 上报展示点击代理
        LogUtils.reportWithParams(activity,
                8,
                1, 1,
                logDataProxy.toSelectedJson());
        closeAd();
    }


    /**
     * 准备广告视图和上下文依赖
     */
    public final void prepareAdView() {

        // 尝试从弱引用中获取活动上下文
        if (activity == null) {
            // This promotes the weak reference into the strong activity field. From then on,
            // destroyAd applies savedOrientation to this Activity, and that value is still
            // UNSPECIFIED if bindActivity never ran.
            if (activityRef != null) {
                activity = activityRef.get();
            }
        }

        // A deal proxy is created only when none exists and both activity and adDataProxy are
        // available. Unlike bindActivity, this does not lock orientation or observe the lifecycle.
        if (adDealProxy == null) {
            if (activity != null && adDataProxy != null) {
                adDealProxy = new AdDealProxy(activity, adDataProxy, adDataModel, logDataProxy);
            }
        }

        // These are the same creation steps as in the show paths. A view built here is kept by a
        // later showAdIn only for feeds, since binding for other scenes destroys it.
        if (adView == null) {
            createAdView(TemplateAd.this);
            if (adView != null && adDataCache != null) {
                adView.adDataCache = adDataCache;
            }
            if (adView != null) {
                adView.prepareMedia();
            }
        }
    }


    /**
     * Weak handle from the constructor, read by showAdIn and prepareAdView when activity is null.
     * destroyAd sets it to null, so after teardown neither method can recover the Activity.
     */
    public WeakReference<Activity> activityRef;


    /**
     * Implementations must assign adView on the instance passed in, which every caller gives as
     * this. Each caller checks adView afterwards and skips the rest of the show or preparation if
     * it is still null.
     */
    public abstract void createAdView(TemplateAd templateAd);

    /**
     * Forwards to onAdClick, so it runs the full click flow, including the exposure fallback and
     * the close hook.
     */
    public final void onViewClick() {
        onAdClick();
    }

    /**
     * Routes the click through onSensorChanged, which needs adView, adDealProxy and adDataModel to
     * be set.
     */
    public final void performAdClick() {
        onSensorChanged();
    }

    public final void onCloseClicked() {
        handleSkip();
    }

    public final void showAd(ViewGroup container) {
        showAdIn(container);
    }

    public final void buildAdView() {
        prepareAdView();
    }

    /**
     * Forwards to onContainerSmall, so skipping render also marks the ad exposed and reports
     * 70004.
     */
    public final void skipRender() {
        onContainerSmall();
    }

    /**
     * 信息流广告视图被取走展示
     */
    public final void onAdShown() {
        // Repeats the view-opening steps of showAdIn without changing showing or attaching the
        // view anywhere. For feeds, the timer call posts nothing, because startAutoCloseTimer
        // skips that scene.
        if (adView != null) {
            adView.setOpen(true);
            adView.bindAdContent();
            adView.onAdReady();
            startAutoCloseTimer();
        }
    }

    /**
     * 点击广告后的关闭行为，由子类按广告位配置处理
     */
    public void applyCloseBehavior() {
    }

    /**
     * 达到激励时长，由激励视频广告处理
     */
    public void verifyReward() {
    }

    /**
     * 视频播放结束，由激励视频广告处理
     */
    public void notifyVideoPlayEnd() {
    }

    /**
     * Empty in this class, so the view's completion callback has no effect unless a subclass
     * overrides it.
     */
    @Override
    public void onAdComplete() {
    }


}
