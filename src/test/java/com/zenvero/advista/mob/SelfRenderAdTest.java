package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.self.NativeAdEventListener;
import com.zenvero.advista.mob.ad.self.NativeAdListener;
import com.zenvero.advista.mob.ad.self.NativeFeedsData;
import com.zenvero.advista.mob.ad.self.SelfRenderView;
import com.zenvero.advista.mob.view.ViewListener;
import com.zenvero.advista.sdk.AdvistaSdk;
import com.zenvero.advista.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelfRenderAdTest extends AdvistaAdTest {

    /**
     * Set by the load callback. It stays null if the load fails.
     */
    private NativeFeedsData data;

    private void load(String sposId) throws Exception {
        AdvistaSdk.getInstance().loadSelfRenderNativeAd(activity, params(sposId), new NativeAdListener() {
            @Override
            public void onNativeFeedAdLoaded(NativeFeedsData nativeFeedsData) {
                data = nativeFeedsData;
                events.add("loaded");
            }

            @Override
            public void onLoadError(int code, String msg) {
                events.add("loadError:" + code);
            }
        });
        // Success and error each add one event, so the first event of either kind ends the wait.
        await("self-render load", () -> !events.isEmpty());
    }

    @Test
    public void nativeDataIsRegisteredForExposureAndClicks() throws Exception {
        load("self-render-1");
        assertEquals("今日推荐：轻薄笔记本", data.getTitle());
        assertEquals("新客立减300元", data.getDesc());
        assertEquals("查看详情", data.getCtaText());
        assertEquals(700, data.getECPM());
        assertEquals(640, data.getMainImageWidth());
        assertTrue(data.getImageUrl().contains("/advista/image.png"));
        assertEquals(NativeFeedsData.MATERIAL_TYPE_IMAGE, data.getMaterialType());
        // An image ad has no video player.
        assertNull(data.getNmApAdVideo());
        assertNotNull(data.getAdsLogoBitmap());

        FrameLayout container = new FrameLayout(activity);
        Button cta = new Button(activity);
        container.addView(cta);
        activity.setContentView(container);
        // Only the button is passed as clickable, and the container is the view measured for
        // exposure.
        data.registerSelfRenderViews(activity, container, new ArrayList<>(Collections.singletonList(cta)),
                new NativeAdEventListener() {
                    @Override
                    public void onAdClicked() {
                        events.add("clicked");
                    }

                    @Override
                    public void onAdExposure() {
                        events.add("exposure");
                    }

                    @Override
                    public void onAdExposureFailed(int code, String msg) {
                        events.add("exposureFailed:" + code);
                    }
                });
        // Exposure is reported after a second on screen.
        advance(1000);
        assertTrue(events.contains("exposure"));
        cta.performClick();
        assertTrue(events.contains("clicked"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Both trackers are sent asynchronously, so the test waits for them.
        await("trackers", () -> trackerCalls("imp") == 1 && trackerCalls("click") == 1);
    }

    @Test
    public void aVideoAdComesWithAPlayerOfTheVideoUrl() throws Exception {
        load("self-render-video");
        assertEquals(NativeFeedsData.MATERIAL_TYPE_VIDEO, data.getMaterialType());
        assertTrue(data.getVideoUrl().contains("/advista/video.mp4"));
        assertEquals(data.getVideoUrl(), data.getNmApAdVideo().videoUrl);
    }

    @Test
    public void aTemplateSlotIsRefused70007() throws Exception {
        // feeds-1 is a template slot, so self-render loading refuses it with 70007 as the only
        // event.
        load("feeds-1");
        assertEquals("[loadError:70007]", events.toString());
    }

    /**
     * These sensors are never added to a SensorManager, so the tests feed their events straight to
     * onSensorChanged.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);

    /** A shake self-render view over a shown container, for a slot with these acceleration and angle values. */
    private SelfRenderView shakeView(double shakeAcceleration, double shakeRotationAngle) {
        BidResponseEntity response = new BidResponseEntity();
        response.slotData = new BidResponseEntity.SlotDataBean();
        // A shake time of 1.0 s is why the tests space readings with 1100 ms sleeps.
        response.slotData.shakeType = 1;
        response.slotData.shakeTime = 1.0;
        response.slotData.shakeAcceleration = shakeAcceleration;
        response.slotData.shakeRotationAngle = shakeRotationAngle;
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Runs posted work so the container is shown before the view is built over it.
        advance(0);
        return new SelfRenderView(container, new ArrayList<>(), new AdDataProxy(activity, response), 0, 0, params("self-render-1"),
                new ViewListener() {
                    @Override
                    public void onShake() {
                        events.add("shake");
                    }
                });
    }

    private SensorEvent event(Sensor sensor, long millis, float... values) {
        // Sensor timestamps are in nanoseconds. For example, 1000 ms becomes 1_000_000_000 ns.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(millis * 1_000_000L).build();
    }

    @Test
    public void aSlotWithoutAShakeAccelerationTakesTheDefaultSoGravityAloneDoesNotShake() throws Exception {
        // An acceleration of 0 counts as unset, so the default threshold applies. 9.8 m/s² of
        // gravity with a 0.3 tilt stays under it, and 35 m/s² sideways goes over it.
        SelfRenderView view = shakeView(0, 35);
        for (int i = 0; i < 2; i++) {
            view.onSensorChanged(event(accelerometer, 1000 + i, 0f, 0.3f, 9.8f));
            // The event timestamps are only 1 ms apart. The real sleep is what puts the readings
            // past the 1 s shake time.
            Thread.sleep(1100);
        }
        assertFalse(events.contains("shake"));
        for (int i = 0; i < 2; i++) {
            view.onSensorChanged(event(accelerometer, 3000 + i, 35f, 0f, 9.8f));
            Thread.sleep(1100);
        }
        assertTrue(events.contains("shake"));
    }

    @Test
    public void aTurnIsMeasuredBetweenGyroscopeEventsEvenWithAccelerometerEventsBetween() throws Exception {
        SelfRenderView view = shakeView(15, 35);
        // These two gyroscope readings, 1 s apart, start the measured turn with next to no
        // rotation.
        view.onSensorChanged(event(gyroscope, 1000, 0f, 0f, 0f));
        view.onSensorChanged(event(gyroscope, 2000, 0.1f, 0f, 0f));
        for (int second = 3; second <= 4; second++) {
            // a turn of 1 rad (57 degrees) in each second, with the accelerometer reporting gravity shortly before
            view.onSensorChanged(event(accelerometer, second * 1000 - 100, 0f, 0.3f, 9.8f));
            view.onSensorChanged(event(gyroscope, second * 1000, 1f, 0f, 0f));
            // The sleep comes only after the first turn, so the second reading falls after the 1 s
            // shake time.
            Thread.sleep(second == 3 ? 1100 : 0);
        }
        assertTrue(events.contains("shake"));
    }
}
