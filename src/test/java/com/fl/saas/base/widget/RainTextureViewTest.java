package com.fl.saas.base.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Installs SizedSurface so drawing on the view's surface has a size and can be counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RainTextureViewTest.SizedSurface.class)
public class RainTextureViewTest {

    /** A surface whose canvas has a size (240 x 100), counting the frames posted, the posts refused and the releases. */
    @Implements(Surface.class)
    public static class SizedSurface extends ShadowSurface {
        /**
         * The last canvas locked, read after drawing stops to inspect the drawn operations.
         */
        static volatile Canvas canvas;
        static final AtomicInteger frames = new AtomicInteger();
        static final AtomicInteger refused = new AtomicInteger();
        static final AtomicInteger released = new AtomicInteger();
        /**
         * Threads that locked a canvas; a single entry means every frame came from one draw loop.
         */
        static final Set<Thread> drawers = ConcurrentHashMap.newKeySet();

        @Implementation
        @Override
        protected Canvas lockCanvas(Rect dirty) {
            Canvas c = super.lockCanvas(dirty);
            ShadowCanvas shadow = Shadow.extract(c);
            // 240 x 100 matches the size passed to onSurfaceTextureAvailable in start.
            shadow.setWidth(240);
            shadow.setHeight(100);
            canvas = c;
            drawers.add(Thread.currentThread());
            return c;
        }

        @Implementation
        @Override
        protected void unlockCanvasAndPost(Canvas c) {
            try {
                super.unlockCanvasAndPost(c);
            } catch (IllegalStateException e) {
                refused.incrementAndGet();
                throw e;
            }
            frames.incrementAndGet();
        }

        @Implementation
        @Override
        protected void release() {
            super.release();
            released.incrementAndGet();
        }
    }

    private Context context;
    private final AtomicInteger stops = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The counters are static and shared across tests, so each test starts from zero.
        SizedSurface.frames.set(0);
        SizedSurface.refused.set(0);
        SizedSurface.released.set(0);
        SizedSurface.drawers.clear();
        File dir = new File(context.getCacheDir(), "ydsaas/preRes/RainRed");
        dir.mkdirs();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            try (InputStream in = getClass().getResourceAsStream("/stubs/flsaas/ad.png");
                 FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    private RainTextureView start() throws InterruptedException {
        RainTextureView view = new RainTextureView(context).setOnStatusListener(stops::incrementAndGet);
        view.start();
        Thread.sleep(300); // the start task finds no surface yet and ends, as when the view is not attached yet
        // The texture becoming available starts the drawing, at the same size as the shadow
        // canvas.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 240, 100);
        return view;
    }

    /**
     * Polls up to 1500 times, 20 ms apart (about 30 s), and returns either way; callers assert
     * afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void dropsRotatedItemsUntilAllHaveFallen() throws Exception {
        start();
        waitFor(() -> stops.get() > 0);
        // The status listener fires exactly once, when every item has fallen.
        assertEquals(1, stops.get());
        String drawn = ShadowCanvas.visualize(SizedSurface.canvas);
        assertTrue(drawn, drawn.contains("rotate"));
        assertTrue(drawn, drawn.contains("translate"));
        assertTrue(SizedSurface.frames.get() > 10);
    }

    @Test
    public void clickHitsAFallingItemPauseHoldsAndStopEnds() throws Exception {
        FrameLayout parent = new FrameLayout(context);
        Robolectric.setupActivity(Activity.class).setContentView(parent);
        // setAutoRemove makes stop remove the view from its parent, which is seen after the main
        // looper runs.
        RainTextureView view = start().setAutoRemove();
        parent.addView(view);
        waitFor(() -> SizedSurface.frames.get() > 5);
        view.pause();
        Thread.sleep(100);
        int frames = SizedSurface.frames.get();
        boolean hit = false;
        // Scans the 240 x 100 area on a 4 px grid; a paused item should be hit somewhere.
        for (int x = 0; x < 240 && !hit; x += 4) {
            for (int y = 0; y < 100 && !hit; y += 4) {
                hit = view.isClickItem(x, y);
            }
        }
        assertTrue(hit);
        assertTrue(view.hasClickItem());
        assertFalse(view.isClickItem(-50, -50));
        Thread.sleep(100);
        // No frames are posted while paused.
        assertEquals(frames, SizedSurface.frames.get());

        view.stop();
        // stop reports through the status listener once.
        assertEquals(1, stops.get());
        shadowOf(getMainLooper()).idle();
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void startAfterPauseGoesOnInTheSameLoopAndStopClearsTheLastFrame() throws Exception {
        RainTextureView view = start();
        waitFor(() -> SizedSurface.frames.get() > 5);
        view.pause();
        Thread.sleep(50);
        view.start();
        int frames = SizedSurface.frames.get();
        waitFor(() -> SizedSurface.frames.get() > frames + 10);
        Thread.sleep(100);
        // Resuming after pause keeps drawing on the same thread instead of starting another.
        assertEquals(1, SizedSurface.drawers.size());

        view.stop();
        waitFor(() -> SizedSurface.released.get() > 0);
        // The surface is released exactly once, after the last frame is cleared.
        assertEquals(1, SizedSurface.released.get());
        assertEquals(0, SizedSurface.refused.get());   // the clearing frame was posted
    }
}
