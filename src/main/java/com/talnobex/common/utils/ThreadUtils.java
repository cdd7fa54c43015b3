package com.talnobex.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public static boolean isUIThread(String tag) {
        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
        DebugLog.common_debug(tag + " isUIThread", String.valueOf(isUIThread));
        return isUIThread;
    }

    public static void runOnThreadPool(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
