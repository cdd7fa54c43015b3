package com.seldenix.ssp.ad.common;

public class StringUtil {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
