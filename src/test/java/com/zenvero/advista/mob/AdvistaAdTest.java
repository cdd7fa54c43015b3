package com.zenvero.advista.mob;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.mob.ad.TrackQueueProcessor;
import com.zenvero.advista.mob.ad.listener.RewardAdListener;
import com.zenvero.advista.mob.ad.listener.RewardInfo;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.sdk.AdvistaSdk;
import com.zenvero.advista.sdk.AdvistaServerTest;
import com.zenvero.advista.sdk.InitListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * The host of the ad tests: the stand-in server, an initialised SDK, an AppCompat host activity and a
 * listener that records every callback as "name" or "name:code".
 */
public abstract class AdvistaAdTest {

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompatActivity requires an AppCompat theme, and it must be set before
            // super.onCreate.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    protected StandInServer server;
    protected HostActivity activity;
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected TemplateAd ad;
    protected RewardInfo reward;

    @Before
    public void startHost() throws Exception {
        server = AdvistaServerTest.serve();
        // trackers queued by earlier tests aim at their stopped servers and would hold the queues up
        TrackQueueProcessor trackers = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;
        trackers.deepLinkFailQueue.clear();
        trackers.deepLinkSuccessQueue.clear();
        trackers.exposureQueue.clear();
        trackers.clickQueue.clear();
        // Every media source reports an 8000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The flag is static and may be left set by an earlier test; clearing it forces a fresh
        // init against this test's server.
        AdvistaSdk.initialized = false;
        AdvistaSdk.getInstance().init("advista-demo", RuntimeEnvironment.getApplication(), new InitListener() {
            @Override
            public void onInitSuccess() {
                events.add("init");
            }

            @Override
            public void onInitFailed(int code, String msg) {
                events.add("initFailed:" + code);
            }
        });
        await("init", () -> events.contains("init"));
        // Cleared so that each test's events start after init.
        events.clear();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected static AdLoadParams params(String sposId) {
        return new AdLoadParams.Builder().setSposId(sposId).setUserId("user-1").build();
    }

    /** Runs the main looper (and background threads) until the condition holds, at most 10 s. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Unlike a silent wait, this fails the test when the time runs out.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs callbacks posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given milliseconds. */
    protected static void advance(long millis) {
        // Runs every main-looper task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The tracker calls of the server with the given event ("imp", "click", ...). */
    protected long trackerCalls(String event) {
        // Matching "e=<event>&" as a prefix keeps one event name from matching a longer one. A
        // missing query reads as "null" and never matches.
        return server.requests().stream()
                .filter(r -> r.path.equals("/advista/track") && String.valueOf(r.query).startsWith("e=" + event + "&"))
                .count();
    }

    /** A listener that records every callback in {@link #events}. */
    protected RewardAdListener listener() {
        return new RewardAdListener() {
            @Override
            public void onAdLoaded(TemplateAd templateAd) {
                // Keeps the loaded ad so that tests can show, expire or destroy it.
                ad = templateAd;
                events.add("loaded");
            }

            @Override
            public void onResourceReady() {
                events.add("ready");
            }

            @Override
            public void onLoadError(int code, String msg) {
                events.add("loadError:" + code);
            }

            @Override
            public void onShowError(int code, String msg) {
                events.add("showError:" + code);
            }

            @Override
            public void onAdExposure() {
                events.add("exposure");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdSkipped() {
                events.add("skipped");
            }

            @Override
            public void onRewardVerify(RewardInfo rewardInfo) {
                reward = rewardInfo;
                events.add("reward:" + rewardInfo.isRewardValid());
            }

            @Override
            public void onVideoPlayEnd() {
                events.add("videoEnd");
            }
        };
    }
}
