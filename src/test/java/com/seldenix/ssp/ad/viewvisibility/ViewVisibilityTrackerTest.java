package com.seldenix.ssp.ad.viewvisibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewVisibilityTrackerTest {

    @Test
    public void givesTheVisibleShareAndReportsItOnScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View ad = new View(activity);
        // Layout in px: a 150 spacer, the ad at 150..250, then 300 more, inside a viewport 200
        // tall.
        column.addView(new View(activity), new LinearLayout.LayoutParams(100, 150));
        column.addView(ad, new LinearLayout.LayoutParams(100, 100));
        column.addView(new View(activity), new LinearLayout.LayoutParams(100, 300));
        scroll.addView(column);
        activity.setContentView(scroll, new android.view.ViewGroup.LayoutParams(100, 200));
        shadowOf(Looper.getMainLooper()).idle();

        ViewVisibilityTracker tracker = new ViewVisibilityTracker();
        List<Float> ratios = new ArrayList<>();
        tracker.view = ad;
        tracker.callback = ratios::add;
        // ScrollListener is an inner class, so it is built from the tracker instance.
        tracker.scrollListener = tracker.new ScrollListener();
        ad.getViewTreeObserver().addOnScrollChangedListener(tracker.scrollListener);

        // At scroll 0 the viewport covers 0..200, so 50 of the ad's 100 px show: 50 percent.
        assertEquals(50f, tracker.getVisibleRatio(ad), 0.01f);
        // A view not attached to the window gives -1.
        assertEquals(-1f, tracker.getVisibleRatio(new View(activity)), 0f);

        // At 100 the ad is fully shown (100); at 230 only 230..250 shows (20). After
        // unregistering, the scroll back to 0 is not reported.
        scrollTo(scroll, 100);
        scrollTo(scroll, 230);
        tracker.unregisterScrollListener();
        scrollTo(scroll, 0);

        assertEquals("[100.0, 20.0]", ratios.toString());
    }

    /** Scrolls, then dispatches the scroll change as the window's draw pass does (Robolectric does not draw). */
    private static void scrollTo(ScrollView scroll, int y) {
        scroll.scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idle();
        // dispatchOnScrollChanged is hidden from the public API, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }
}
