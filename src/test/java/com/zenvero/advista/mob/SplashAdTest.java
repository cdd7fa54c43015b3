package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvero.advista.R;
import com.zenvero.advista.mob.view.SplashAdView;
import com.zenvero.advista.sdk.AdvistaSdk;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends AdvistaAdTest {

    private SplashAdView loadAndShow(String sposId) throws Exception {
        AdvistaSdk.getInstance().loadSplashAd(activity, params(sposId), listener());
        await("splash ready", () -> events.contains("ready"));
        ad.showAd(activity);
        advance(0);
        return (SplashAdView) ad.adView;
    }

    @Test
    public void splashShowsCountsDownReportsExposureAndClickThenCloses() throws Exception {
        SplashAdView view = loadAndShow("splash-1");
        // Loaded always comes before ready, and they are the first two events.
        assertEquals("[loaded, ready]", events.subList(0, 2).toString());
        assertTrue(view.splashImageView.getDrawable() != null);
        // The skip countdown starts at 5 and drops by one each second.
        assertEquals("跳过 5", view.skipView.getText().toString());
        advance(1000);
        assertTrue(events.contains("exposure"));
        assertEquals("跳过 4", view.skipView.getText().toString());

        view.interactionView.performClick();
        await("click tracker", () -> trackerCalls("click") == 1 && trackerCalls("imp") == 1);
        assertTrue(events.contains("clicked"));
        // the impression tracker carries the size the splash was shown at, not the requested -1
        assertTrue(view.getWidth() > 0);
        // String.valueOf keeps requests without a query from failing the match, because the &&
        // stops before endsWith.
        assertTrue(server.requests().stream().anyMatch(r -> String.valueOf(r.query).startsWith("e=imp&")
                && r.query.endsWith("&w=" + view.getWidth() + "&h=" + view.getHeight())));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("loadUrl").contains("/advista/landing?bid="));

        // By 6 s after the show the countdown has run out, so the splash has closed and showing is
        // false.
        advance(5000);
        assertEquals("closed", events.get(events.size() - 1));
        assertTrue(!ad.showing);
    }

    @Test
    public void skipButtonSkipsWithoutAClick() throws Exception {
        SplashAdView view = loadAndShow("splash-1");
        view.findViewById(R.id.tv_skip).performClick();
        await("skipped", () -> events.contains("closed"));
        assertTrue(events.contains("skipped"));
        assertTrue(!events.contains("clicked"));
        // A skip sends no click tracker.
        assertEquals(0, trackerCalls("click"));
    }

    @Test
    public void videoSplashInAContainerPlaysAndLeavesTheContainerWhenItCloses() throws Exception {
        AdvistaSdk.getInstance().loadSplashAd(activity, params("splash-video"), listener());
        await("splash ready", () -> events.contains("ready"));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ad.getAdControllerProxy().showAd(container);
        advance(0);
        SplashAdView view = (SplashAdView) container.getChildAt(0);
        assertEquals(View.VISIBLE, view.textureView.getVisibility());
        assertTrue(view.mediaPlayer.isPlaying());
        // 6 s is past the splash's end, after which the view is removed and the container is left
        // empty.
        advance(6000);
        assertEquals("closed", events.get(events.size() - 1));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aShakeTextWithoutALineBreakStillSetsUpTheSplash() throws Exception {
        // Sets a shake text with no line break, which the splash still has to set up and show as
        // the start of the interaction text.
        Constant.shakeInteractionText = "摇一摇跳转详情页";
        SplashAdView view = loadAndShow("splash-shake");
        assertTrue(view.interactionView.getText().toString().startsWith("摇一摇跳转详情页"));
        view.skipView.performClick();
        await("skipped", () -> events.contains("closed"));
        assertTrue(events.contains("skipped"));
    }
}
