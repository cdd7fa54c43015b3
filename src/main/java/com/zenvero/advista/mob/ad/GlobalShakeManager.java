/*
 * Shares one accelerometer and gyroscope registration among shake ad views, holding the views
 * through weak references so that a view never detached can still be collected. Listeners are
 * registered on an attach made while no SensorManager is held, and are unregistered when the last
 * view detaches. Each sensor event goes to every live view that is a shake ad, open, and mostly
 * visible.
 */
package com.zenvero.advista.mob.ad;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenvero.advista.mob.view.BaseAdView;
import com.zenvero.advista.util.ViewVisibilityChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class GlobalShakeManager implements SensorEventListener {
    public static GlobalShakeManager instance;
    public final Context appContext;
    /**
     * Cleared entries are pruned at the start of attachView, detachView and every sensor event.
     */
    public final ArrayList<WeakReference<BaseAdView>> attachedViews = new ArrayList<>();
    /**
     * Set when registration is first attempted and reset by detachView once the list empties, so
     * the next attachView registers again.
     */
    public SensorManager sensorManager;

    public GlobalShakeManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public final void attachView(BaseAdView view) {
        Iterator<WeakReference<BaseAdView>> it = attachedViews.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) it.remove();
        }

        // Duplicates are found by reference identity, so attaching the same view twice keeps a
        // single entry.
        boolean isAdded = false;
        for (WeakReference<BaseAdView> ref : attachedViews) {
            BaseAdView existing = ref.get();
            if (existing != null && existing == view) {
                isAdded = true;
                break;
            }
        }

        if (!isAdded) {
            attachedViews.add(new WeakReference<>(view));
        }

        // Both sensors report to this one listener, so handleSensorEvent can receive either type.
        // A missing sensor is skipped, and if getSystemService returns null the next attachView
        // tries again.
        if (sensorManager == null && !attachedViews.isEmpty()) {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                if (accelerometer != null) {
                    sensorManager.registerListener(
                            this,
                            accelerometer,
                            SensorManager.SENSOR_DELAY_NORMAL
                    );
                }
                if (gyroscope != null) {
                    sensorManager.registerListener(
                            this,
                            gyroscope,
                            SensorManager.SENSOR_DELAY_NORMAL
                    );
                }
            }
        }
    }

    public final void detachView(BaseAdView view) {
        Iterator<WeakReference<BaseAdView>> it = attachedViews.iterator();
        while (it.hasNext()) {
            BaseAdView v = it.next().get();
            if (v == null || v == view) {
                it.remove();
            }
        }

        // unregisterListener(this) removes both sensor registrations at once.
        if (attachedViews.isEmpty() && sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        Iterator<WeakReference<BaseAdView>> it = attachedViews.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) it.remove();
        }

        // Dispatch iterates a copy, so a view that attaches or detaches inside handleSensorEvent
        // changes only attachedViews and cannot trigger a ConcurrentModificationException in this
        // loop.
        ArrayList<WeakReference<BaseAdView>> copy = new ArrayList<>(attachedViews);
        for (WeakReference<BaseAdView> ref : copy) {
            BaseAdView view = ref.get();
            if (view != null && view.isShakeAd() && view.isOpen && ViewVisibilityChecker.isMostlyVisible(view)) {
                view.handleSensorEvent(event);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
