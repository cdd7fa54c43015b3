package com.seldenix.ssp.ad.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> taps = new ArrayList<>();

    private ProgressView view(int style, int mode) {
        // Logs the reported state and whether the wrapper or a bar was tapped.
        return new ProgressView(activity, 300, style, mode, (state, isWrapper) -> taps.add(state + (isWrapper ? " wrapper" : " bar")));
    }

    /** Waits until the progress thread has handled what was sent, then runs what it posted to the main thread. */
    private static void settle(ProgressView view) throws InterruptedException {
        // The progress thread handles messages in order, so this runnable runs only after
        // everything sent before it. The wait is bounded, and a stuck thread shows up as a failed
        // assertion.
        CountDownLatch handled = new CountDownLatch(1);
        view.handler.post(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TextView t) {
        return t.getText().toString();
    }

    @Test
    public void eachStyleBuildsItsBarsWithTheLabelOfItsMode() {
        // Mode 1 labels and text sizes for styles 1 to 5, by index style - 1.
        String[] start = {"立即下载", "下载", "立即下载", "下载", "立即下载"};
        float[] textSizes = {10, 10, 16, 14, 16};
        for (int style = 1; style <= 5; style++) {
            ProgressView v = view(style, 1);
            assertEquals(start[style - 1], text(v.horizontalText));
            assertEquals(textSizes[style - 1], v.horizontalText.getTextSize(), 0.01);
            assertEquals("立即下载", text(v.rootText));
            assertEquals("查看详情", text((TextView) v.spinnerLayout.getChildAt(0)));
        }
        // Mode 4 shows the install label and mode 0 the details label.
        ProgressView installed = view(1, 4);
        assertEquals("立即安装", text(installed.horizontalText));
        assertEquals("立即安装", text(installed.wrapperText));
        ProgressView details = view(2, 0);
        assertEquals("详情", text(details.horizontalText));
        assertEquals("查看详情", text(details.rootText));
    }

    @Test
    public void progressMovesTheBarsToDoneAndTapsReportTheState() throws Exception {
        ProgressView v = view(1, 1);
        // A tap before any progress reports state 1.
        v.horizontalBar.performClick();

        v.progressListener.onProgress(40);
        settle(v);
        // Bars are set to 100 minus the reported value: 40 gives 60, while the text shows 40.
        assertEquals(60, v.horizontalBar.getProgress());
        assertEquals(60, v.wrapperBar.getProgress());
        assertEquals("40", text(v.horizontalText));
        v.wrapperBar.performClick();

        // While paused the label changes and further progress is ignored, so 70 leaves the root
        // bar at 60.
        v.sendStateMessage(true);
        settle(v);
        assertEquals("继续下载", text(v.horizontalText));
        v.progressListener.onProgress(70);
        settle(v);
        assertEquals(60, v.rootBar.getProgress());

        v.sendStateMessage(false);
        v.progressListener.onProgress(100);
        // At 100 the bars reach 100 - 100 = 0 and all labels switch to install.
        settle(v);
        assertEquals(0, v.horizontalBar.getProgress());
        assertEquals("立即安装", text(v.horizontalText));
        assertEquals("立即安装", text(v.rootText));
        v.rootBar.performClick();
        // States by phase: 1 before download, 2 while downloading, 4 once done.
        assertEquals("[1 bar, 2 wrapper, 4 bar]", taps.toString());
    }

    @Test
    public void progressThreadEndsWhenTheBarLeavesTheWindowAndRestartsWhenItComesBack() throws Exception {
        ProgressView v = view(1, 1);
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        screen.addView(v.horizontalLayout);
        // Keep the thread itself, since detaching the layout ends it and a later attach creates
        // another.
        HandlerThread thread = v.thread;
        screen.removeView(v.horizontalLayout);
        thread.join(2000);
        assertFalse(thread.isAlive());

        // Reattaching must bring up a working progress thread again.
        screen.addView(v.horizontalLayout);
        v.progressListener.onProgress(40);
        settle(v);
        assertEquals("40", text(v.horizontalText));
    }
}
