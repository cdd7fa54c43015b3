package com.zenvero.advista.util;

import android.view.View;

/**
 * 防止重复点击，1 秒内只响应一次
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY = 1000;
    public long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > MIN_CLICK_DELAY) {
            lastClickTime = now;
            onSingleClick();
        }
    }

    public abstract void onSingleClick();
}
