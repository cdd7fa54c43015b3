/*
 * A feeds-scene template ad that builds a FeedsAdView only when the requested width is wide enough
 * for the screen. It reports exposure once the view has stayed mostly visible across a closeDelay
 * wait. Width is compared in dp against the screen width in dp times Constant.minFeedsWidthRatio,
 * and MATCH_PARENT and WRAP_CONTENT always pass. Exposure checking starts from startAutoCloseTimer
 * and keeps polling through adHandler every 500 ms while exposed is false.
 */
package com.zenvero.advista.mob.ad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.zenvero.advista.entity.BidRequestEntity;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.view.FeedsAdView;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.ViewVisibilityChecker;

public class FeedsAd extends TemplateAd {

    public FeedsAd(Activity activity, String requestId, AdLoadParams adLoadParam, AdListener adListener) {
        super(activity, requestId, BidRequestEntity.SpaceScene.feeds, adLoadParam, adListener);
    }


    @Override
    public final void createAdView(TemplateAd base) {
        try {
            ALog.debug("ADVISTA", "feedsAdView renderView " + requestId);
            // A concrete width is read as dp. A 1080 px screen at density 3.0 is 360 dp, so with a
            // ratio of 0.5 any width under 180 calls skipRender and creates no adView.
            if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                float density = metrics.density;
                int screenWidthDp = (int) (metrics.widthPixels / density);
                if (width < screenWidthDp * Constant.minFeedsWidthRatio) {
                    base.skipRender();
                    return;
                }
            }
            adView = new FeedsAdView(activity, loadParams, adDataProxy, adDataModel, width, height, base);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("FeedsAd", e);
        }
    }

    @Override
    public final boolean isDismissible() {
        // This applies the same width test as createAdView, but reads the activity through
        // activityRef. A cleared reference returns true and a too-narrow width returns false.
        if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            Activity hostActivity = this.activityRef != null ? this.activityRef.get() : null;
            if (hostActivity == null) return true;
            double containerWidth = this.width;
            DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
            float density = metrics.density;
            int screenWidthDp = (int) (metrics.widthPixels / density);
            if (containerWidth < screenWidthDp * Constant.minFeedsWidthRatio) {
                ALog.debug("ADVISTA", "feedsAd: containerWidth=" + this.width + " too small");
                return false;
            }
        }

        return true;
    }

    @Override
    public final void startAutoCloseTimer() {
        super.startAutoCloseTimer();
        scheduleExposureCheck();
    }

    public final void scheduleExposureCheck() {
        try {

            // The view must be mostly visible both before and after the closeDelay wait. If
            // visibility is lost in between, polling resumes every 500 ms, and the full delay
            // starts over once the view is visible again.
            if (!exposed) {
                if (ViewVisibilityChecker.isMostlyVisible(adView)) {
                    adHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ViewVisibilityChecker.isMostlyVisible(adView)) {
                                ALog.debug("ADVISTA", "feedsAdView doExposure");
                                reportExposure();
                            } else {
                                adHandler.postDelayed(() -> scheduleExposureCheck(), 500);
                            }
                        }
                    }, closeDelay);
                } else {
                    adHandler.postDelayed(this::scheduleExposureCheck, 500);
                }
            } else {
                // Once exposed, every pending callback and message on adHandler is removed, not
                // only this loop's.
                adHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("FeedsAd", e);
        }
    }
}
