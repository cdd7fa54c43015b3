package com.seldenix.ssp.ad.util;

public class Constants {
    // 日志级别
    public static int LOG_LEVEL = 0;
    public static int logLevel = 0;

    public static final int HUNDRED = 100;
}
