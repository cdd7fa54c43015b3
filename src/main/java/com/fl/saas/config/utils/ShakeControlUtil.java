/*
 * Keeps a registry of shake views in which only the most recently added one is meant to listen to
 * the accelerometer. Adding a view first unregisters every view already listed, and removing one
 * re-registers the last view left in the list.
 */
package com.fl.saas.config.utils;

import com.fl.saas.base.widget.ShakeView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShakeControlUtil {
    private static ShakeControlUtil sInstance;
    /**
     * Copy-on-write list, so the loop in addView walks a snapshot and is unaffected by concurrent
     * adds or removes.
     */
    private final List<ShakeView> shakeViewList = new CopyOnWriteArrayList<>();

    private ShakeControlUtil() {
    }

    public static ShakeControlUtil getInstance() {
        if (sInstance == null) {
            synchronized (ShakeControlUtil.class) {
                sInstance = new ShakeControlUtil();
            }
        }
        return sInstance;
    }

    public void addView(ShakeView view) {
        try {
            for (ShakeView shakeView : shakeViewList) {
                shakeView.unRegisterAccelerometer(false);
            }
            // A view that is already listed keeps its position rather than moving to the end, so
            // removeView may later re-register a different view.
            if (!shakeViewList.contains(view)) {
                shakeViewList.add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeView(ShakeView view) {
        try {
            shakeViewList.remove(view);
            if (!shakeViewList.isEmpty()) {
                shakeViewList.get(shakeViewList.size()-1).registerAccelerometer(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
