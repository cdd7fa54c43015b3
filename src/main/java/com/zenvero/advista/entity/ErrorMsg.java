package com.zenvero.advista.entity;

import com.zenvero.advista.mob.ad.listener.AdListener;

import java.util.HashMap;

/**
 * 错误码与错误信息
 */
public class ErrorMsg {
    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> errorMessages = messages;
    public static final HashMap<Integer, String> codeToMessages = messages;

    static {
        messages.put(10001, "initialize failed");
        messages.put(10002, "initialize failed,sdk already initialized with another appid");
        messages.put(10003, "sdk not initialized");
        messages.put(60001, "no valid ad");
        messages.put(60010, "network error or unknown error");
        messages.put(60011, "ad listener is null");
        messages.put(70001, "ad container is null");
        messages.put(70002, "ad has expired");
        messages.put(70003, "feeds ad can not show by showAd(Activity)");
        messages.put(70004, "ad container is too small");
        messages.put(70005, "ad has destroyed");
        messages.put(70006, "ad is showing");
        messages.put(70007, "template ad can not load as self render ad");
        messages.put(70008, "reward video ad can not show in a container");
        messages.put(70009, "activity is null or finishing");
    }

    public static String getMessage(int code) {
        String message = messages.get(code);
        return message != null ? message : messages.get(10001);
    }

    public static int resolveCode(int code) {
        return messages.containsKey(code) ? code : 10001;
    }

    public static void notifyLoadError(int code, AdListener adListener) {
        if (adListener != null) {
            adListener.onLoadError(code, getMessage(code));
        }
    }
}
