/*
 * Implements a rewarded video template ad shown full screen. `showAd` saves the decor view's
 * system UI flags, hides the system bars, then calls the base `showAd`; `closeAd` reverses this
 * before calling the base `closeAd`. `createAdView` picks a horizontal or vertical view from the
 * current orientation. `verifyReward` shows the success UI and builds a `RewardInfo` from slot
 * data and load parameters. It then either asks the server to verify, with `RewardVerifyCallback`
 * delivering the result, or reports a valid reward to the listener at once.
 */
package com.zenvero.advista.mob.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.zenvero.advista.R;
import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.listener.RewardAdListener;
import com.zenvero.advista.mob.ad.listener.RewardInfo;
import com.zenvero.advista.mob.view.BaseAdView;
import com.zenvero.advista.mob.view.BaseRewardVideoAdView;
import com.zenvero.advista.mob.view.RewardVideoHorizontalView;
import com.zenvero.advista.mob.view.RewardVideoVerticalAdView;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.util.AnimatorUtil;

public class RewardVideoAd extends TemplateAd {
    /**
     * Flags captured in `showAd`, restored in `closeAd` only below API 30; it stays 0 if `showAd`
     * never captured them.
     */
    public int savedUiVisibility = 0;

    // Switches the activity to full screen and hides the system bars
    public static void hideSystemUi(Activity activity) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // On API 30 and above, the insets controller hides the bars and lets a swipe show them
            // briefly. The early return skips the legacy flag path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                if (decorView.getWindowInsetsController() != null) {
                    decorView.getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    decorView.getWindowInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
                return;
            }
            // The legacy flags are posted to the decor view so they are applied on its message
            // queue rather than inside this call.
            decorView.post(() -> decorView.setSystemUiVisibility(5894));
        } catch (Exception e) {
            LogUtils.reportErrorAsync(RewardVideoAd.class.getSimpleName(), e);
        }
    }

    public RewardVideoAd(Activity activity, String requestId, AdLoadParams adLoadParams, RewardAdListener rewardAdListener) {
        super(activity, requestId, BidRequestEntity.SpaceScene.incentive, adLoadParams, rewardAdListener);
    }

    @Override
    public final void createAdView(TemplateAd templateAd) {
        try {
            int orientation = this.activity.getResources().getConfiguration().orientation;
            // The orientation is logged as a parameter. Only `ORIENTATION_LANDSCAPE` selects the
            // horizontal view; portrait or undefined selects the vertical one.
            this.logDataProxy.addParam("orientation", orientation + "");
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.adView = new RewardVideoHorizontalView(this.activity, this.loadParams, this.adDataProxy, this.adDataModel, templateAd);
            } else {
                this.adView = new RewardVideoVerticalAdView(this.activity, this.loadParams, this.adDataProxy, this.adDataModel, templateAd);
            }
        } catch (Exception e) {
            // If a view constructor throws, `adView` is left as it was and the error is only
            // reported.
            LogUtils.reportErrorAsync(RewardVideoAd.class.getSimpleName(), e);
        }
    }

    @Override
    public final void showAd(Activity activity) {
        try {
            // Flags are captured only from a live activity. Note that `closeAd` restores onto
            // `this.activity`, not onto the activity passed here.
            if (!(activity == null || activity.isFinishing())) {
                Window window = activity.getWindow();
                if (window != null) {
                    this.savedUiVisibility = window.getDecorView().getSystemUiVisibility();
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync(RewardVideoAd.class.getSimpleName(), e);
        }
        // Runs even when capturing failed; a null activity throws inside `hideSystemUi` and is
        // reported there.
        hideSystemUi(activity);
        super.showAd(activity);
    }

    @Override
    public final void verifyReward() {
        try {
            // The success UI is shown before any server verification, regardless of its outcome.
            showRewardSuccess();
            // Stage 11 with result 0 marks the start; `RewardVerifyCallback` later reports 1 or 2
            // for the server result.
            LogUtils.reportStage(this.activity, 11, 0, 0, "");
            RewardInfo rewardInfo = new RewardInfo();
            BidResponseEntity.SlotDataBean slotDataBean = AdDataUtil.getSlotDataBean(this.adDataProxy.responseEntity);
            // The reward amount defaults to 0 and the reward name to null when there is no slot
            // data.
            rewardInfo.setRewardAmount(slotDataBean != null ? slotDataBean.rewardAmount : 0);
            BidResponseEntity.SlotDataBean nameSlotDataBean = AdDataUtil.getSlotDataBean(this.adDataProxy.responseEntity);
            rewardInfo.setRewardName(nameSlotDataBean != null ? nameSlotDataBean.rewardName : null);
            rewardInfo.setUserId(this.loadParams.userId);
            // The request id doubles as the transaction id sent to the server.
            rewardInfo.setTransId(this.requestId);
            rewardInfo.setExtraInfo(this.loadParams.extraInfo);
            BidResponseEntity.SlotDataBean verifySlotDataBean = AdDataUtil.getSlotDataBean(this.adDataProxy.responseEntity);
            // Mode 1 asks the server to verify the reward
            if ((verifySlotDataBean != null ? verifySlotDataBean.rewardVerifyMode : 0) == 1) {
                AdDataModel.verifyReward(this.loadParams.userId, this.requestId, this.loadParams.extraInfo, this.adDataProxy, new RewardVerifyCallback(this, rewardInfo));
            } else if (this.adListener != null && (this.adListener instanceof RewardAdListener)) {
                rewardInfo.setRewardValid(true);
                ((RewardAdListener) this.adListener).onRewardVerify(rewardInfo);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync(RewardVideoAd.class.getSimpleName(), e);
        }
    }

    @Override
    public final void closeAd() {
        Activity activity = this.activity;
        if (activity != null) {
            try {
                if (!activity.isFinishing()) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        // On API 30 and above, the bars are shown directly, and
                        // `savedUiVisibility` is not used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            window.setDecorFitsSystemWindows(true);
                            if (decorView.getWindowInsetsController() != null) {
                                decorView.getWindowInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                            }
                        } else {
                            decorView.setSystemUiVisibility(this.savedUiVisibility);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.reportErrorAsync(RewardVideoAd.class.getSimpleName(), e);
            }
        }
        // Always runs, even when the activity is null or finishing or restoring the window failed.
        super.closeAd();
    }

    @Override
    public final void onActivityResume() {
        super.onActivityResume();
        // Re-applies full screen 100 ms after resume, only while the ad is still showing.
        if (this.showing && this.activity != null) {
            this.activity.getWindow().getDecorView().postDelayed(() -> hideSystemUi(this.activity), 100);
        }
    }

    /**
     * Acts only when the view is a `BaseRewardVideoAdView`: it sets the success text, makes both
     * success views visible, and animates them as a pair.
     */
    public final void showRewardSuccess() {
        try {
            BaseAdView adView = this.adView;
            if (adView instanceof BaseRewardVideoAdView) {
                BaseRewardVideoAdView rewardView = (BaseRewardVideoAdView) adView;
                try {
                    rewardView.rewardStatusText.setText(R.string.reward_video_success);
                    rewardView.rewardSuccessView.setVisibility(View.VISIBLE);
                    rewardView.rewardSuccessEffectView.setVisibility(View.VISIBLE);
                    AnimatorUtil.animateScalePair(rewardView.rewardSuccessView, rewardView.rewardSuccessEffectView);
                } catch (Exception e) {
                    LogUtils.reportErrorAsync("BaseRewardVideoAdView", e);
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync(RewardVideoAd.class.getSimpleName(), e);
        }
    }

    @Override
    public final void notifyVideoPlayEnd() {
        if (this.adListener != null && (this.adListener instanceof RewardAdListener)) {
            ((RewardAdListener) this.adListener).onVideoPlayEnd();
        }
    }
}
