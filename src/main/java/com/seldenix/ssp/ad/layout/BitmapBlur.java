package com.seldenix.ssp.ad.layout;

import android.graphics.Bitmap;

/**
 * 缩小后做盒式模糊
 */
public class BitmapBlur {
    public static Bitmap blur(Bitmap source, float radius) {
        try {
            int w = Math.max(1, source.getWidth() / 4);
            int h = Math.max(1, source.getHeight() / 4);
            Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            int r = Math.max(1, (int) radius / 4);
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            pixels = boxBlur(boxBlur(pixels, w, h, r, 1, w), h, w, r, w, 1);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    // 沿一个方向求平均：lines 条线，每条 length 个点，点间距 step，线间距 lineStep
    private static int[] boxBlur(int[] in, int length, int lines, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int c = in[line * lineStep + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
