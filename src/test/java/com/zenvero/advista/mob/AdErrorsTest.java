package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.view.BaseAdView;
import com.zenvero.advista.sdk.AdvistaSdk;
import com.zenvero.advista.ut.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdErrorsTest extends AdvistaAdTest {

    private void loadSplash(String sposId) throws Exception {
        AdvistaSdk.getInstance().loadSplashAd(activity, params(sposId), listener());
        // Waits until the ad is ready or any load error has arrived.
        await("splash load", () -> events.contains("ready") || events.stream().anyMatch(e -> e.startsWith("loadError")));
    }

    @Test
    public void aBidWithoutAnAdFails60001() throws Exception {
        loadSplash("no-such-slot");
        assertEquals("[loadError:60001]", events.toString());
    }

    @Test
    public void anUnreachableBidServerFails60010() throws Exception {
        // Keeps the server's host and port but uses a path that does not exist. Stopping the
        // server then makes the bid unreachable.
        Constant.BID_URL = server.url("/advista/bid").replace("/advista/bid", "/advista/none");
        server.stop();
        loadSplash("splash-1");
        assertEquals("[loadError:60010]", events.toString());
    }

    @Test
    public void loadingBeforeInitFails10003() throws Exception {
        // The flag is static and reset before each test's init. Clearing it here makes the SDK
        // treat loading as done before init.
        AdvistaSdk.initialized = false;
        loadSplash("splash-1");
        assertEquals("[loadError:10003]", events.toString());
    }

    @Test
    public void anExpiredAdFails70002() throws Exception {
        loadSplash("splash-1");
        // Moves the load three hours (10,800,000 ms) back, which puts the ad past its expiry.
        ad.loadTime -= 3 * 3600 * 1000L;
        ad.showAd(activity);
        assertEquals("showError:70002", events.get(events.size() - 1));
        // The refused show leaves the ad not showing.
        assertTrue(!ad.showing);
    }

    @Test
    public void aDestroyedAdFails70005() throws Exception {
        loadSplash("splash-1");
        ad.getAdControllerProxy().destroyAd();
        // The listener is set again after destroyAd, so the show error is recorded whatever
        // destroyAd did to the old one.
        ad.getAdControllerProxy().setAdListener(listener());
        ad.getAdControllerProxy().showAd(activity);
        assertEquals("showError:70005", events.get(events.size() - 1));
    }

    @Test
    public void aNullContainerFails70001AndARewardAdInAContainer70008() throws Exception {
        loadSplash("splash-1");
        ad.getAdControllerProxy().showAd((ViewGroup) null);
        assertEquals("showError:70001", events.get(events.size() - 1));

        events.clear();
        // onAdLoaded replaces ad with the reward ad, so the next show uses it.
        AdvistaSdk.getInstance().loadRewardVideoAd(activity, params("reward-1"), listener());
        await("reward ready", () -> events.contains("ready"));
        ad.getAdControllerProxy().showAd(new FrameLayout(activity));
        assertEquals("showError:70008", events.get(events.size() - 1));
    }

    @Test
    public void aRefusedShowInAContainerLeavesTheOrientationAndTheShownAd() throws Exception {
        loadSplash("splash-1");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ad.loadTime -= 3 * 3600 * 1000L;
        ad.getAdControllerProxy().showAd(container);
        assertEquals("showError:70002", events.get(events.size() - 1));
        // A show refused for expiry must not change the activity's requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        ad.loadTime += 3 * 3600 * 1000L;
        ad.getAdControllerProxy().showAd(container);
        BaseAdView shown = ad.adView;
        // A second show of an ad already shown fails with 70006. The first view stays both on the
        // ad and in the container.
        ad.getAdControllerProxy().showAd(container);
        assertEquals("showError:70006", events.get(events.size() - 1));
        assertSame(shown, ad.adView);
        assertSame(shown, container.getChildAt(0));
    }

    @Test
    public void aReplyWithSlotDataButNoAdHasNoMaterial() {
        BidResponseEntity reply = new BidResponseEntity();
        reply.slotData = new BidResponseEntity.SlotDataBean();
        AdDataProxy proxy = new AdDataProxy(activity, reply);
        assertFalse(proxy.hasImageMaterial());
        // Even with a video material type, slot data with no ad has no video material.
        reply.slotData.materialType = AdsTemplate.MaterialType.VIDEO.getValue();
        assertFalse(proxy.hasVideoMaterial());
    }
}
