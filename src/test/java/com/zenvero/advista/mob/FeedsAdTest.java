package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.zenvero.advista.mob.view.FeedsAdView;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.sdk.AdvistaSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedsAdTest extends AdvistaAdTest {

    @Test
    public void feedShownInAContainerIsExposedWhenMostlyVisible() throws Exception {
        AdvistaSdk.getInstance().loadNativeAd(activity, params("feeds-1"), listener());
        await("feed ready", () -> events.contains("ready"));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Showing into a container adds the feed view as the container's first child.
        ad.getAdControllerProxy().showAd(container);
        assertTrue(ad.getAdControllerProxy().isShow());
        FeedsAdView view = (FeedsAdView) container.getChildAt(0);
        assertEquals("今日推荐：轻薄笔记本", view.titleText.getText().toString());
        assertEquals("查看详情", view.moreText.getText().toString());
        // Exposure is reported only after the view has been visible for a second, so the clock is
        // moved 1000 ms.
        advance(1000);
        assertTrue(events.contains("exposure"));
        await("impression tracker", () -> trackerCalls("imp") == 1);
    }

    @Test
    public void feedTakenThroughTheControllerIsBoundToo() throws Exception {
        AdvistaSdk.getInstance().loadNativeAd(activity, params("feeds-1"), listener());
        await("feed ready", () -> events.contains("ready"));
        // The view is taken without showAd and placed by the test, but it still reports exposure
        // and clicks.
        FeedsAdView view = (FeedsAdView) ad.getAdControllerProxy().getAdView();
        activity.setContentView(view);
        advance(1000);
        assertTrue(events.contains("exposure"));
        view.moreText.performClick();
        // Runs the work the click posts before the events are checked.
        advance(0);
        assertTrue(events.contains("clicked"));
    }

    @Test
    public void aContainerNarrowerThanTheMinimumFails70004() throws Exception {
        // A width of 100 is below the feed's minimum, so the load ends in error 70004 and never
        // reaches ready.
        AdLoadParams params = new AdLoadParams.Builder().setSposId("feeds-1").setSize(100, 60).build();
        AdvistaSdk.getInstance().loadNativeAd(activity, params, listener());
        await("load error", () -> events.contains("loadError:70004"));
    }
}
