package com.zenvero.advista;

import android.content.Context;

import com.zenvero.advista.log.LogUtils;

/**
 * 捕获 SDK 引起的崩溃并上报，之后交给原来的处理器
 */
public class AdvistaCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final AdvistaCrashHandler instance = new AdvistaCrashHandler();

    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;

    private AdvistaCrashHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (isSdkCrash(throwable)) {
                LogUtils.reportCrash("AdvistaCrashHandler", throwable);
            }
        } catch (Exception ignored) {
        }
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    public static boolean isSdkCrash(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().startsWith("com.zenvero.advista")) {
                    return true;
                }
            }
        }
        return false;
    }
}
