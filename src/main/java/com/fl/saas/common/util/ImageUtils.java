package com.fl.saas.common.util;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * 按比例缩放，使最长边不超过maxSize
     */
    public static Bitmap scaleBitmapMaxSize(Bitmap src, int maxSize) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int max = Math.max(width, height);
        if (max <= maxSize || max <= 0) {
            return src;
        }
        float scale = (float) maxSize / max;
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}
