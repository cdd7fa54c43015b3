package com.wm.wmadapteruniad.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 适配器日志：d/i/w 只在可调试的应用里输出，e 和 release_d 总是输出
 */
public class AdapterLogUtils {
    public static boolean showLog = false;

    public static void initLog(Context context) {
        try {
            showLog = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable e) {
            showLog = false;
        }
    }

    public static void d(String tag, String msg) {
        if (showLog) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (showLog) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (showLog) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void release_d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
