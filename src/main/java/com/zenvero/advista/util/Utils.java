package com.zenvero.advista.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 异常摘要：类名、信息与前几帧
     */
    public static String getStackTraceSummary(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(throwable.toString());
        StackTraceElement[] elements = throwable.getStackTrace();
        for (int i = 0; i < elements.length && i < 5; i++) {
            sb.append("\n at ").append(elements[i]);
        }
        return sb.toString();
    }
}
