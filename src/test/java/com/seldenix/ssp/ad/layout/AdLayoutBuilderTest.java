package com.seldenix.ssp.ad.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.device.DeviceMetrics;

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
public class AdLayoutBuilderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Sensor accelerometer;

    /**
     * Walks up the parent chain from the view. It is true when root is the view itself or an
     * ancestor, and it stops at the first parent that is not a View.
     */
    private static boolean inside(View view, View root) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == root) {
                return true;
            }
        }
        return false;
    }

    /**
     * sizes holds the width and height in dp, while the root layout params hold px. The height is
     * allowed one px of rounding.
     */
    private AdLayoutBuilder build(int type, int textLevel, int mode, boolean large) {
        AdLayoutBuilder b = new AdLayoutBuilder(activity, 360, type, textLevel, mode, large, true);
        assertEquals(360, b.sizes[0]);
        assertEquals(b.dpToPx(360), b.rootLayout.getLayoutParams().width);
        assertEquals(b.dpToPx(b.sizes[1]), b.rootLayout.getLayoutParams().height, 1);
        // Every style must place all four slots somewhere under the root.
        for (View slot : new View[]{b.imageFrame, b.bodyLayout, b.actionLayout, b.bottomLayout}) {
            assertTrue("style " + type, inside(slot, b.rootLayout));
        }
        return b;
    }

    @Test
    public void eachStyleBuildsItsSlotsAndSize() {
        float density = activity.getResources().getDisplayMetrics().density;
        // All later sizes assume density 1, so dp and px agree, e.g. 97 dp is 97 px.
        assertEquals(1f, density, 0);
        AdLayoutBuilder one = build(1, 14, 1, false);
        assertEquals(97, one.sizes[1]);
        // Style 1 puts the image in the content's second child; style 5 puts it in the fourth.
        ViewGroup content = (ViewGroup) ((ViewGroup) one.rootLayout).getChildAt(1);
        assertTrue(inside(one.imageFrame, content.getChildAt(1)));
        AdLayoutBuilder five = build(5, 14, 1, false);
        ViewGroup content5 = (ViewGroup) ((ViewGroup) five.rootLayout).getChildAt(1);
        assertTrue(inside(five.imageFrame, content5.getChildAt(3)));

        // A larger text level makes the style 2 layout taller: 270 dp at 14, 295 dp at 16.
        assertEquals(270, build(2, 14, 1, false).sizes[1]);
        assertEquals(295, build(2, 16, 1, false).sizes[1]);
        // Style 3 with the large flag uses a side layout and has no content layout.
        AdLayoutBuilder three = build(3, 14, 1, true);
        assertEquals(279, three.sizes[1]);
        assertTrue(inside(three.sideLayout, three.rootLayout));
        assertNull(three.contentLayout);

        AdLayoutBuilder four = build(4, 14, 1, false);
        assertEquals(179, four.sizes[1]);
        assertNotNull(four.thirdImageFrame);
        // Mode 2 nests the right image in the image frame and builds no third image.
        AdLayoutBuilder twoImages = build(4, 14, 2, false);
        assertTrue(inside(twoImages.rightImageFrame, twoImages.imageFrame));
        assertNull(twoImages.thirdImageFrame);

        AdLayoutBuilder six = build(6, 14, 1, false);
        assertEquals(288, six.sizes[1]);
        assertTrue(inside(six.extraLayout, six.rootLayout));
        assertTrue(inside(six.contentLayout, six.rootLayout));
    }

    @Test
    public void shakeViewsFireTheCallbackOnAShakeOverTheThresholds() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // Register an accelerometer, so the shake views have a sensor to listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        AdLayoutBuilder b = new AdLayoutBuilder(activity, 360, 2, 14, 1, false, false);
        List<Integer> shakes = new ArrayList<>();
        for (int style = 1; style <= 3; style++) {
            final int s = style;
            FrameLayout root = (FrameLayout) b.createShakeView(style, R.drawable.nmadssp_logo_ad, new Shake(), () -> shakes.add(s));
            assertTrue(inside(b.shakeView.view, root));
            assertNotNull(((ImageView) b.shakeView.view).getDrawable());
            // The log holds each style exactly once, so earlier views stopped listening after
            // firing and later events did not reach them.
            shadow.sendSensorEventToListeners(event(0, 9.8f, 0)); // held still
            shadow.sendSensorEventToListeners(event(20, 9.8f, 0));
            shadow.sendSensorEventToListeners(event(0, 9.8f, 25));
            shadow.sendSensorEventToListeners(event(0, 9.8f, 25)); // after firing: no longer listening
        }
        assertEquals("[1, 2, 3]", shakes.toString());
        // A null callback is accepted when only the layout is inspected. In style 2 the second
        // child holds the hint text.
        View hint = ((ViewGroup) b.createShakeView(2, 0, new Shake(), null)).getChildAt(1);
        assertEquals("摇动手机 查看详情", ((TextView) ((ViewGroup) hint).getChildAt(0)).getText().toString());
        // Style 4 has no shake view and returns null.
        assertNull(b.createShakeView(4, 0, new Shake(), null));
    }

    private SensorEvent event(float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build();
    }

    @Test
    public void blurredBackgroundAddsTheImageAndATint() {
        AdLayoutBuilder b = new AdLayoutBuilder(activity, 360, 2, 14, 1, false, false);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        FrameLayout plain = new FrameLayout(activity);
        // At the default score the bitmap is shown as is, with a tint view added as the second
        // child.
        b.setBlurredBackground(plain, bitmap);
        assertEquals(2, plain.getChildCount());
        assertSame(bitmap, ((android.graphics.drawable.BitmapDrawable) ((ImageView) plain.getChildAt(0)).getDrawable()).getBitmap());

        // A high score switches to a downscaled copy: 40x20 becomes 10x5. The static field is
        // reset in finally so other tests keep score 0.
        DeviceMetrics.performanceScore = 5000;
        try {
            FrameLayout blurred = new FrameLayout(activity);
            b.setBlurredBackground(blurred, bitmap);
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) blurred.getChildAt(0)).getDrawable()).getBitmap();
            assertEquals(10, shown.getWidth());
            assertEquals(5, shown.getHeight());
        } finally {
            DeviceMetrics.performanceScore = 0;
        }
    }
}
