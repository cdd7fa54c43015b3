package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvero.advista.R;
import com.zenvero.advista.mob.view.PopupAdView;
import com.zenvero.advista.sdk.AdvistaSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends AdvistaAdTest {

    private PopupAdView loadAndShow(String sposId) throws Exception {
        AdvistaSdk.getInstance().loadInterstitialAd(activity, params(sposId), listener());
        await("interstitial ready", () -> events.contains("ready"));
        ad.showAd(activity);
        advance(0);
        return (PopupAdView) ad.adView;
    }

    @Test
    public void fullScreenCountsDownToCloseAndReportsTheClick() throws Exception {
        PopupAdView view = loadAndShow("interstitial-1");
        // Only the half-screen layout has ct_center, so its absence shows the full-screen layout
        // was chosen.
        assertNull(view.findViewById(R.id.ct_center));
        // The close countdown starts at 5 seconds.
        assertEquals("5 | 关闭", view.closeText.getText().toString());
        assertEquals("了解更多", view.moreText.getText().toString());
        assertEquals("广告", view.titleText.getText().toString());
        assertNotNull(view.adImage.getDrawable());
        advance(1000);
        assertTrue(events.contains("exposure"));

        view.moreText.performClick();
        await("click tracker", () -> trackerCalls("click") == 1);
        assertTrue(events.contains("clicked"));

        // When the 5-second countdown ends, the ad closes itself, and closed is the last event.
        advance(5000);
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    public void halfScreenClosesOnTheCloseButton() throws Exception {
        PopupAdView view = loadAndShow("interstitial-half");
        assertNotNull(view.findViewById(R.id.ct_center));
        view.closeText.performClick();
        await("closed", () -> events.contains("closed"));
        assertTrue(events.contains("skipped"));
        // The close button reports skipped and closed but never clicked.
        assertTrue(!events.contains("clicked"));
    }

    @Test
    public void aSlotThatClosesOnClickClosesAfterTheClick() throws Exception {
        PopupAdView view = loadAndShow("interstitial-close");
        view.moreText.performClick();
        // With a close-on-click slot, closed comes straight after clicked without any clock
        // advance.
        assertEquals("[clicked, closed]", events.subList(events.size() - 2, events.size()).toString());
    }
}
