package com.seldenix.ssp.ad.util;

import android.content.Context;

import com.seldenix.ssp.ad.progress.DensityUtils;

public class DisplayUtil {
    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
