package com.fl.saas.config.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.FrameLayout;

import com.fl.saas.base.widget.ShakeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeControlUtilTest {

    @Test
    public void onlyTheNewestShakeViewListens() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The accelerometer is added before any ShakeView attaches, so registration finds a
        // sensor.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        List<String> clicks = new ArrayList<>();

        ShakeView first = new ShakeView(activity);
        first.setOnClickListener(v -> clicks.add("first"));
        root.addView(first);
        assertTrue(sensors.hasListener(first));
        ShakeView second = new ShakeView(activity);
        second.setOnClickListener(v -> clicks.add("second"));
        root.addView(second);
        // Attaching a newer ShakeView takes the accelerometer listener away from the one attached
        // before it.
        assertFalse(sensors.hasListener(first));
        assertTrue(sensors.hasListener(second));

        // At rest only gravity acts, on z, which stays below the shake threshold.
        float[] still = {0f, 0f, SensorManager.GRAVITY_EARTH};
        float[] shake = {25f, 12f, SensorManager.GRAVITY_EARTH};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, still).build());
        assertEquals(0, clicks.size());
        // A single shake reading already clicks. The repeat on the next line adds no second click.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
        assertEquals("[second]", clicks.toString());

        // Detaching the newest view hands listening back to the earlier view that is still
        // attached.
        root.removeView(second);
        assertFalse(sensors.hasListener(second));
        assertTrue(sensors.hasListener(first));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
        assertEquals("[second, first]", clicks.toString());
        root.removeView(first);
        assertFalse(sensors.hasListener(first));
    }
}
