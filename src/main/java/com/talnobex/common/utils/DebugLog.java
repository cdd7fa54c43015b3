package com.talnobex.common.utils;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "talnobex_common";

    public static void common_debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void common_debug(String msg, String value) {
        Log.d(TAG, msg + ":" + value);
    }

    public static void common_w(String msg) {
        Log.w(TAG, msg);
    }
}
