package com.zenvero.advista.mob.ad;

import android.text.TextUtils;

/**
 * 监测链接的宏替换
 */
public class ClickUtil {

    public static String replaceMacros(String url, int width, int height, int downX, int downY, int upX, int upY,
                                       long videoTime, int sld, long timestamp) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace("__WIDTH__", String.valueOf(width))
                .replace("__HEIGHT__", String.valueOf(height))
                .replace("__DOWN_X__", String.valueOf(downX))
                .replace("__DOWN_Y__", String.valueOf(downY))
                .replace("__UP_X__", String.valueOf(upX))
                .replace("__UP_Y__", String.valueOf(upY))
                .replace("__VIDEO_TIME__", String.valueOf(videoTime))
                .replace("__SLD__", String.valueOf(sld))
                .replace("__TS__", String.valueOf(timestamp));
    }
}
