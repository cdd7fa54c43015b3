/*
 * Detects when the app comes back from background by counting started and stopped full-screen
 * activities, then may show a hot-start splash ad followed by an interstitial ad if the app was
 * away long enough. A lifecycle tracker registered once drives onAppBackground, which stamps
 * backgroundTime, and onAppForeground, which remembers the returning activity and runs
 * checkSpread. checkSpread chains into checkInterstitial when the splash is skipped, closes or
 * fails. Wake-up parameters and the interstitial's target activity name must be set before either
 * ad can be requested. The same transitions also report whether a clicked ad took the user out of
 * the app.
 */
package com.fl.saas.config.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fl.saas.base.inner.YdAdTempHelper;
import com.fl.saas.base.inner.spread.YdSpreadActivity;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.base.interfaces.AdViewSpreadListener;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.YdInterstitial;
import com.fl.saas.ydsdk.YdSpread;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 监听App前后台的工具类
 */
public class YdAppBackgroundUtil {

    /**
     * Number of started activities that are neither dialogs nor translucent; 0 means none of the
     * app's full-screen activities is visible.
     */
    private final AtomicInteger mActivityCounter = new AtomicInteger(0);
    /**
     * Starts false, so the very first launch (counter going from 0 to 1) does not count as a
     * return to foreground; only a start after a recorded move to background does.
     */
    private boolean mIsAppInBackground = false;
    private boolean hasInit = false;

    /**
     * Wall-clock milliseconds of the last move to background; every wake-up interval and the
     * reported time away are measured from it.
     */
    private long backgroundTime = 0;
    private WParams wParamsSpread;
    private WParams wParamsInterstitial;
    /**
     * Non-null while a splash request is in progress or on screen; checkSpread uses it to avoid
     * starting a second one.
     */
    private YdSpread ydSpread;
    private YdInterstitial ydInterstitial;
    /**
     * Weak so that a pending ad callback does not hold on to the activity; each callback checks
     * that it is still set and not finishing before using it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Class name of the only activity over which the wake-up interstitial may be shown; an empty
     * value disables the interstitial.
     */
    private String showActivityName = "";
    private String foregroundName = "";
    /**
     * True between an ad click and the next move to background or foreground; the delayed task in
     * setClickAdSource reports a non-effect only if it is still true.
     */
    private boolean reportBackground = false;
    private AdSource clickAdSource;

    private YdAppBackgroundUtil() {
    }

    public static YdAppBackgroundUtil getInstance() {
        return Holder.INSTANCE;
    }

    public void setWakeUpParamsInterstitial(WParams wParamsInterstitial) {
        this.wParamsInterstitial = wParamsInterstitial;
    }

    public void setWakeUpParamsSpread(WParams wParamsSpread) {
        this.wParamsSpread = wParamsSpread;
    }

    public void setShowActivityName(String showActivityName) {
        this.showActivityName = showActivityName;
    }

    /**
     * Reads windowIsTranslucent from the activity's theme, defaulting to false when it is absent;
     * the TypedArray is recycled before returning.
     */
    private boolean checkTranslucentTheme(Activity activity) {
        final TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean b = ta.getBoolean(0,false);
        ta.recycle();
        return b;
    }

    private boolean checkDialogTheme(Activity activity) {
        final TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating});
        boolean b = ta.getBoolean(0,false);
        ta.recycle();
        return b;
    }

    /**
     * Any one of these signals is enough: wrap-content width, wrap-content height, the dim-behind
     * flag, a translucent theme or a floating theme. A plain opaque full-screen activity makes all
     * five false and gets false.
     */
    public boolean isDialogOrTranslucentTheme(Activity activity) {
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            boolean isW = params.width == WindowManager.LayoutParams.WRAP_CONTENT;
            boolean isH = params.height == WindowManager.LayoutParams.WRAP_CONTENT;
            boolean isD = (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
            boolean isT = checkTranslucentTheme(activity);
            boolean isDT = checkDialogTheme(activity);
            if (!isW && !isH && !isD && !isT && !isDT) {
                return false;
            }
        } catch (Exception e) {
        }
        // 无法判断时按对话框/透明主题处理
        return true;
    }

    /**
     * True only when interstitial parameters are set and placeId is non-empty and equal to their
     * place id.
     */
    public boolean checkInterstitialPlaceId(String placeId){
        return wParamsInterstitial != null && !TextUtils.isEmpty(placeId) && placeId.equals(wParamsInterstitial.getPlaceId());
    }

    private boolean needWakeUpSpreadAd() {
        // Needs a positive interval, a place id and a time away strictly greater than the
        // interval. With 30000 ms, returning 45000 ms after going to background passes, while
        // returning after exactly 30000 ms does not.
        return wParamsSpread != null && wParamsSpread.getWakeUpTime() > 0 && !TextUtils.isEmpty(wParamsSpread.getPlaceId()) && System.currentTimeMillis() - backgroundTime > wParamsSpread.getWakeUpTime();
    }

    private boolean needWakeUpInterstitialAd() {
        // Same test as for the splash, but it also needs a target activity name, because
        // checkInterstitial shows the ad only over that activity.
        return wParamsInterstitial != null && wParamsInterstitial.getWakeUpTime() > 0 && !TextUtils.isEmpty(wParamsInterstitial.getPlaceId()) && !TextUtils.isEmpty(showActivityName) && System.currentTimeMillis() - backgroundTime > wParamsInterstitial.getWakeUpTime();
    }

    private void checkSpread(Activity activity) {
        if (needWakeUpSpreadAd()) {
            // A splash that is still in progress is left alone, and the interstitial check runs at
            // once instead.
            if (ydSpread != null) {
                checkInterstitial();
                return;
            }
            // Once the ad loads it is handed to YdAdTempHelper, and YdSpreadActivity is started
            // with the request id under "id", but only while the returning activity is still
            // alive.
            ydSpread = new YdSpread.Builder(activity).setIsHot(true).setKey(wParamsSpread.getPlaceId()).
                    setSpreadLoadListener(ad -> {
                        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                            YdAdTempHelper.getInstance().setSpreadAd(ad);
                            Intent intent = new Intent(activityRef.get(), YdSpreadActivity.class);
                            intent.putExtra("id", ydSpread.getReqId());
                            activityRef.get().startActivity(intent);
                        }
                    }).
                    setSpreadListener(new AdViewSpreadListener() {
                        @Override
                        public void onAdDisplay() {

                        }

                        @Override
                        public void onAdClick(String clickId) {

                        }

                        @Override
                        public void onAdClose() {
                            // The null check means close or failure is handled once. The splash
                            // activity for this request is closed, and the ad is destroyed and
                            // cleared so a later return can request again. Only then does the
                            // interstitial run, so it follows the splash instead of overlapping
                            // it.
                            if (ydSpread != null) {
                                YdAdTempHelper.getInstance().closeSpreadActivity(ydSpread.getReqId());
                                ydSpread.destroy();
                                ydSpread = null;
                                checkInterstitial();
                            }
                        }

                        @Override
                        public void onAdFailed(YdError error) {
                            if (ydSpread != null) {
                                YdAdTempHelper.getInstance().closeSpreadActivity(ydSpread.getReqId());
                                ydSpread.destroy();
                                ydSpread = null;
                                checkInterstitial();
                            }
                        }
                    }).build();
            ydSpread.requestSpread();
        } else {
            checkInterstitial();
        }
    }

    private void checkInterstitial() {
        // This may run after a splash has closed, so the activity is checked again; time since
        // backgroundTime has only grown, so the interval test still holds.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            // The ad is requested only when the activity that came back to the foreground is the
            // one named by showActivityName.
            if (needWakeUpInterstitialAd() && System.currentTimeMillis() - backgroundTime > wParamsInterstitial.getWakeUpTime() && showActivityName.equals(activityRef.get().getComponentName().getClassName())) {
                // Any earlier interstitial is destroyed before the field is replaced.
                if (ydInterstitial != null) {
                    ydInterstitial.destroy();
                }
                ydInterstitial = new YdInterstitial.Builder(activityRef.get()).setKey(wParamsInterstitial.getPlaceId()).setIsHot(true).setInterstitialListener(new AdViewInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        if (ydInterstitial != null) {
                            ydInterstitial.destroy();
                            ydInterstitial = null;
                        }
                    }

                    @Override
                    public void onAdDisplay() {

                    }

                    @Override
                    public void onAdReady() {
                        // The top activity is read again on load because the user may have moved
                        // on; if none is found, the last recorded foregroundName is used. The ad
                        // is shown only if that name still matches showActivityName.
                        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                            Activity topActivity = DeviceUtil.getTopActivity();
                            if (topActivity != null) {
                                foregroundName = topActivity.getComponentName().getClassName();
                            }
                            if (ydInterstitial != null && showActivityName.equals(foregroundName)) {
                                ydInterstitial.show(activityRef.get());
                                return;
                            } else if (ydInterstitial == null) {
                                return;
                            }
                        } else if (ydInterstitial == null) {
                            return;
                        }
                        // Reached when the ad is ready but the target activity is gone or no
                        // longer in front.
                        ydInterstitial.destroy();
                        ydInterstitial = null;
                    }

                    @Override
                    public void onAdClick(String clickId) {

                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        if (ydInterstitial != null) {
                            ydInterstitial.destroy();
                            ydInterstitial = null;
                        }
                    }
                }).build();
                ydInterstitial.requestInterstitial();
            }
        }
    }

    public void registerActivityLifecycleCallbacks(Context context) {
        try {
            // hasInit keeps the tracker from being registered twice; two trackers share one
            // counter and would count each start twice.
            if (context == null || hasInit) {
                return;
            }
            // Registering on the Application makes the callbacks cover every activity of the app.
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new AppLifecycleTracker());
            hasInit = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onAppBackground() {
        // Leaving the app after a click cancels the pending non-effect report; the effect is
        // reported instead when the app returns.
        reportBackground = false;
        backgroundTime = System.currentTimeMillis();
    }

    private void onAppForeground(Activity activity) {
        foregroundName = activity.getComponentName().getClassName();
        activityRef = new WeakReference<>(activity);
        // Coming back after an ad click reports "1" with the milliseconds spent away, then clears
        // the click so it is reported only once.
        if (clickAdSource != null) {
            reportBackground = false;
            ReportHelper.getInstance().reportDpEffect(clickAdSource, "1", System.currentTimeMillis() - backgroundTime);
            clickAdSource = null;
        }
        checkSpread(activity);
    }

    /**
     * Passing null clears any pending click without scheduling a report. For a non-null click, if
     * the app has not gone to background within 5000 ms, the task reports "0" with zero duration.
     * If the app did go, onAppBackground has already cleared reportBackground, so the task does
     * nothing.
     */
    public void setClickAdSource(AdSource clickAdSource) {
        this.clickAdSource = clickAdSource;
        if (this.clickAdSource != null) {
            reportBackground = true;
            DeviceUtil.postUIDelayed(5000, new Runnable() {
                @Override
                public void run() {
                    if (reportBackground && YdAppBackgroundUtil.this.clickAdSource != null) {
                        ReportHelper.getInstance().reportDpEffect(YdAppBackgroundUtil.this.clickAdSource, "0", 0);
                        YdAppBackgroundUtil.this.clickAdSource = null;
                    }
                }
            });
        }
    }

    /**
     * The JVM initialises this holder class on the first getInstance call and creates INSTANCE
     * exactly once, even across threads.
     */
    private static final class Holder {
        private static final YdAppBackgroundUtil INSTANCE = new YdAppBackgroundUtil();
    }

    /**
     * Dialog and translucent activities are skipped on both start and stop, so opening one over
     * the app neither sends the app to background nor triggers a wake-up ad.
     */
    private class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            try {
                if (isDialogOrTranslucentTheme(activity)){
                    return;
                }
                // 非对话框/透明主题的Activity启动时计数加一
                int count = mActivityCounter.incrementAndGet();
                if (count == 1) {
                    // 当计数从 0 增加到 1 时，表示 App 从后台回到前台
                    if (mIsAppInBackground) {
                        mIsAppInBackground = false;
                        // App回到前台的处理逻辑
                        onAppForeground(activity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                if (isDialogOrTranslucentTheme(activity)){
                    return;
                }
                // 非对话框/透明主题的Activity停止时计数减一
                int count = mActivityCounter.decrementAndGet();
                // Switching between two full-screen activities starts the new one before the old
                // one stops, so the counter goes 1, 2, 1 and never reaches 0.
                if (count == 0) {
                    // 当计数从 1 减少到 0 时，表示 App 从前台进入后台
                    mIsAppInBackground = true;
                    // App进入后台的处理逻辑
                    onAppBackground();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only start and stop transitions affect the counter; the remaining callbacks are left
         * empty.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
