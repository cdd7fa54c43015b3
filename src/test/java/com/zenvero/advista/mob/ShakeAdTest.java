package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zenvero.advista.entity.BidResponseEntity;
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
        // Adding the sensor to the SensorManager lets sendSensorEventToListeners reach the SDK's
        // listener.
        shadowOf(sensors).addSensor(accelerometer);
        // Cleared so that the shake manager is created again in this test and picks up the sensors
        // added above.
        GlobalShakeManager.instance = null;

        AdvistaSdk.getInstance().loadSplashAd(activity, params("splash-shake"), listener());
        await("splash ready", () -> events.contains("ready"));
        ad.showAd(activity);
        advance(100);
        SplashAdView view = (SplashAdView) ad.adView;
        assertTrue(view.isShakeAd());
        assertTrue(view.interactionView.getText().toString().startsWith("摇一摇"));

        // The threshold of splash-shake lies between these two readings: 10 m/s² sideways does not
        // click, and 25 m/s² does.
        shakeTwice(sensors, accelerometer, 10f, 0f, 9.8f);
        assertFalse(events.contains("clicked"));

        shakeTwice(sensors, accelerometer, 25f, 0f, 9.8f);
        advance(0);
        assertTrue(events.contains("clicked"));
        // A click made by shaking is logged with click_scene "2".
        assertEquals("2", ad.logDataProxy.logParams.get("click_scene"));
        await("click tracker", () -> trackerCalls("click") == 1);
    }

    @Test
    public void aSlotWithoutShakeValuesTakesTheDefaultsSoGravityOrATiltDoesNotClick() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        GlobalShakeManager.instance = null;

        AdvistaSdk.getInstance().loadSplashAd(activity, params("splash-shake"), listener());
        await("splash ready", () -> events.contains("ready"));
        // the slot data as a server sends it without acceleration and rotation angle
        BidResponseEntity.SlotDataBean slotData = ad.adDataProxy.responseEntity.slotData;
        // Zero stands for a value the server did not send, so the SDK's default thresholds apply.
        slotData.shakeAcceleration = 0;
        slotData.shakeRotationAngle = 0;
        ad.showAd(activity);
        advance(100);

        shakeTwice(sensors, accelerometer, 0f, 0.3f, 9.8f);
        assertFalse(events.contains("clicked"));

        // At 0.01 rad/s, the three 1-second gaps add up to 0.03 rad (about 1.7°), which is far
        // below any turn threshold.
        for (int second = 1; second <= 4; second++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setValues(new float[]{0.01f, 0f, 0f}).setTimestamp(second * 1_000_000_000L).build());
            if (second == 3) {
                // The sleep makes the last reading come after the 1 s shake time.
                Thread.sleep(1100);
            }
        }
        assertFalse(events.contains("clicked"));

        // 35 m/s² sideways is above the default acceleration threshold.
        shakeTwice(sensors, accelerometer, 35f, 0f, 9.8f);
        advance(0);
        assertTrue(events.contains("clicked"));
    }

    /** Two accelerometer readings of these values, the slot's shake time apart. */
    private void shakeTwice(SensorManager sensors, Sensor accelerometer, float... values) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            // No timestamp is set, so the 1100 ms of real time between readings is what spaces
            // them past the shake time.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
            Thread.sleep(1100);
        }
    }
}
