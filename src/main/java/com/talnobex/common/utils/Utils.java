package com.talnobex.common.utils;

import android.content.Context;
import android.os.SystemClock;

public class Utils {

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static long getElapsedRealTime() {
        return SystemClock.elapsedRealtime();
    }
}
