package com.fl.saas.base.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.fl.saas.base.base.builder.InnerVideoBuilder;
import com.fl.saas.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.base.interfaces.AdViewSpreadListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.base.interfaces.SpreadLoadListener;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.YdInterstitial;
import com.fl.saas.ydsdk.YdSpread;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;
import stubs.flsaas.FlsaasRoutes;
import stubs.flsaas.StandInVideoAdapter;

@RunWith(RobolectricTestRunner.class)
public class AdViewVideoAdapterTest {
    private StandInServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    /** A reward-video builder as the SDK's reward video would hand it to the adapter. */
    static class VideoBuilder extends InnerVideoBuilder<VideoBuilder> {
        VideoBuilder(Context context, AdViewVideoListener listener) {
            super(context);
            setListener(listener);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        FlsaasRoutes.register(server);
        ReportHelper.REPORT_URL = server.url("/log/report");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Loads with the given price and bidfloor and fails at once if the adapter is not ready after
     * the main looper runs.
     */
    private StandInVideoAdapter loaded(InnerVideoBuilder<?> builder, int price, int bidfloor) {
        AdSource source = new AdSource();
        source.adv_id = StandInVideoAdapter.ADV_ID;
        source.tagid = "video-1";
        source.price = price;
        source.bidfloor = bidfloor;
        StandInVideoAdapter adapter = new StandInVideoAdapter();
        adapter.setBuilder(builder).setAdSource(source);
        adapter.load();
        // Runs the callbacks the load posted to the main looper before the ready check.
        shadowOf(getMainLooper()).idle();
        assertTrue(adapter.isVideoReady());
        return adapter;
    }

    /** Shows, taps the ad and lets the video play to its end. */
    private void play(Runnable show, StandInVideoAdapter adapter) {
        show.run();
        adapter.adView.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(StandInVideoAdapter.PLAY_MS));
    }

    @Test
    public void rewardVideoListenerHearsEveryEvent() throws Exception {
        StandInVideoAdapter adapter = loaded(new VideoBuilder(activity, new AdViewVideoListener() {
            @Override public void onVideoPrepared() {
                events.add("prepared");
            }

            @Override public void onAdShow() {
                events.add("show");
            }

            @Override public void onAdClick(String clickId) {
                events.add("click");
            }

            @Override public void onVideoReward(double price) {
                events.add("reward " + price);
            }

            @Override public void onVideoCompleted() {
                events.add("complete");
            }

            @Override public void onAdClose() {
                events.add("close");
            }

            @Override public void onAdFailed(YdError error) {
                events.add("failed");
            }
        }), 0, 70);
        adapter.showAd();
        play(() -> adapter.showVideoAd(activity), adapter);
        assertEquals("[prepared, show, click, complete, reward 70.0, close]", events.toString());

        List<String> reported = new ArrayList<>();
        // Reports upload on another thread, so poll up to 500 times, 10 ms apart (about 5 s),
        // until three events have arrived.
        for (int i = 0; i < 500 && reported.size() < 3; i++) {
            // Rebuilt from all requests on each pass, so an event is never counted twice.
            reported.clear();
            for (StandInServer.Request r : server.requests()) {
                reported.add(new JSONObject(FlsaasRoutes.decrypt(r.text())).getString("event"));
            }
            Thread.sleep(10);
        }
        // containsAll, since the upload order is not fixed and other events may be reported too.
        assertTrue(reported.containsAll(Arrays.asList("request_show", "show", "click")));
    }

    @Test
    public void interstitialListenerHearsReadyDisplayClickAndClose() {
        YdInterstitial.Builder builder = new YdInterstitial.Builder(activity).setInterstitialListener(new AdViewInterstitialListener() {
            @Override public void onAdReady() {
                events.add("ready");
            }

            @Override public void onAdDisplay() {
                events.add("display");
            }

            @Override public void onAdClick(String clickId) {
                events.add("click");
            }

            @Override public void onAdClosed() {
                events.add("closed");
            }

            @Override public void onAdFailed(YdError error) {
                events.add("failed");
            }
        });
        // Price 90 is above bidfloor 70; this listener has no reward callback, so no reward event
        // is expected.
        StandInVideoAdapter adapter = loaded(builder, 90, 70);
        adapter.showAd();
        play(() -> adapter.showVideoAd(activity), adapter);
        assertEquals("[ready, display, click, closed]", events.toString());
    }

    @Test
    public void splashHandsItsSpreadAdToTheLoadListenerAndShowPlaysIt() {
        SpreadLoadListener.SpreadAd[] loaded = new SpreadLoadListener.SpreadAd[1];
        AdViewSpreadListener listener = new AdViewSpreadListener() {
            @Override public void onAdDisplay() {
                events.add("display");
            }

            @Override public void onAdClick(String clickId) {
                events.add("click");
            }

            @Override public void onAdClose() {
                events.add("close");
            }

            @Override public void onAdFailed(YdError error) {
                events.add("failed " + error.getCode());
            }
        };
        StandInVideoAdapter adapter = loaded(new YdSpread.Builder(activity).setSpreadListener(listener)
                .setSpreadLoadListener(ad -> loaded[0] = ad), 90, 70);
        adapter.showAd();
        // getEcpm gives the price, 90, not the bidfloor.
        assertEquals(90, loaded[0].getEcpm());
        assertTrue(loaded[0].isAdReady());
        // A splash ad is shown through the SpreadAd handed to the load listener, not through
        // showVideoAd.
        play(() -> loaded[0].show(new FrameLayout(activity)), adapter);
        assertEquals("[display, click, close]", events.toString());

        // a splash builder without a load listener has no one to hand the ad to
        events.clear();
        loaded(new YdSpread.Builder(activity).setSpreadListener(listener), 90, 70).showAd();
        assertEquals("[failed 20405]", events.toString());
    }
}
