package com.fl.saas.config.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fl.saas.base.bean.DeviceInfo;
import com.fl.saas.config.utils.json.Yson;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 设备与应用信息
 */
public class DeviceUtil {
    public static String appId;
    public static Map<String, ?> customMap;

    private static Context sContext;
    private static WeakReference<Activity> sTopActivity;
    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        if (context == null || sContext != null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext instanceof Application) {
            ((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle bundle) {
                    sTopActivity = new WeakReference<>(activity);
                }

                @Override public void onActivityStarted(Activity activity) {
                }

                @Override public void onActivityResumed(Activity activity) {
                    sTopActivity = new WeakReference<>(activity);
                }

                @Override public void onActivityPaused(Activity activity) {
                }

                @Override public void onActivityStopped(Activity activity) {
                }

                @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override public void onActivityDestroyed(Activity activity) {
                    if (sTopActivity != null && sTopActivity.get() == activity) {
                        sTopActivity = null;
                    }
                }
            });
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Activity getTopActivity() {
        return sTopActivity != null ? sTopActivity.get() : null;
    }

    public static void postUIDelayed(long delayMillis, Runnable runnable) {
        sUIHandler.postDelayed(runnable, delayMillis);
    }

    public static String getMyPackageName() {
        return sContext != null ? sContext.getPackageName() : "";
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getDeviceInfo() {
        return new Yson().toJson(DeviceInfo.create());
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
