package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zenvero.advista.mob.ad.GlobalShakeManager;
import com.zenvero.advista.mob.view.SplashAdView;
import com.zenvero.advista.sdk.AdvistaSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeAdTest extends AdvistaAdTest {

    @Test
    public void aShakeOverTheSlotThresholdClicksAndAWeakerOneDoesNot() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        GlobalShakeManager.instance = null;

        AdvistaSdk.getInstance().loadSplashAd(activity, params("splash-shake"), listener());
        await("splash ready", () -> events.contains("ready"));
        ad.showAd(activity);
        advance(100);
        SplashAdView view = (SplashAdView) ad.adView;
        assertTrue(view.isShakeAd());
        assertTrue(view.interactionView.getText().toString().startsWith("摇一摇"));

        for (int i = 0; i < 2; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{10f, 0f, 9.8f}).build());
            Thread.sleep(1100);
        }
        assertFalse(events.contains("clicked"));

        for (int i = 0; i < 2; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 0f, 9.8f}).build());
            Thread.sleep(1100);
        }
        advance(0);
        assertTrue(events.contains("clicked"));
        assertEquals("2", ad.logDataProxy.logParams.get("click_scene"));
        await("click tracker", () -> trackerCalls("click") == 1);
    }
}
