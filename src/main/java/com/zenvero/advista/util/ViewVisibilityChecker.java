package com.zenvero.advista.util;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityChecker {

    /**
     * 视图已显示且可见面积不少于一半
     */
    public static boolean isMostlyVisible(View view) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown()) {
            return false;
        }
        long total = (long) view.getWidth() * view.getHeight();
        Rect rect = new Rect();
        if (total <= 0 || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return (long) rect.width() * rect.height() * 2 >= total;
    }
}
