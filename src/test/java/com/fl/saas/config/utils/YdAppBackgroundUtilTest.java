package com.fl.saas.config.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.fl.saas.base.inner.spread.YdSpreadActivity;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.common.saas.bean.AdSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;
import stubs.flsaas.FlsaasRoutes;
import stubs.flsaas.StandInVideoAdapter;

@RunWith(RobolectricTestRunner.class)
public class YdAppBackgroundUtilTest {
    private StandInServer server;
    private final YdAppBackgroundUtil util = YdAppBackgroundUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        FlsaasRoutes.register(server);
        ConfigHelper.CONFIG_URL = server.url("/sdk/config");
        ReportHelper.REPORT_URL = server.url("/log/report");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks before each idle-and-sleep step, for up to 10 s (1000 × 10 ms), and fails if the
     * condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean isDone = false;
        for (int i = 0; i < 1000 && !(isDone = done.getAsBoolean()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(isDone);
    }

    /**
     * Runs the main looper for about 300 ms so that late work would show up before asserting that
     * nothing happened.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The report events (decrypted) the server got so far, with the request paths. */
    private List<JSONObject> reports() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/log/report")) {
                reports.add(new JSONObject(FlsaasRoutes.decrypt(r.text())));
            }
        }
        return reports;
    }

    /**
     * Pause and stop send the app to the background, the sleep is the time away, and restart and
     * resume are the return that runs the hot-start checks.
     */
    private static void backAfter(ActivityController<Activity> main, long ms) throws InterruptedException {
        main.pause().stop();
        Thread.sleep(ms);
        main.restart().resume();
    }

    private static int adViews(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    // The lifecycle callbacks are registered once per process (a singleton), so the hot-start
    // jobs and the deeplink return run in one Application here.
    @Test
    public void hotStartSplashInterstitialAndDeeplinkReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        util.registerActivityLifecycleCallbacks(app);
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();

        // back sooner than the wake-up time: nothing
        util.setWakeUpParamsSpread(new WParams(60_000, "hot_spread"));
        // 0 ms away against a 60000 ms wake-up time: no config request and no activity.
        backAfter(main, 0);
        settle();
        assertTrue(server.requests().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a placement without ad sources fails: nothing is shown, and the next return tries again
        util.setWakeUpParamsSpread(new WParams(5, "no_such_place"));
        backAfter(main, 20);
        // The one request is the config fetch. No source loads, so there is no show report.
        await(() -> server.requests().size() == 1);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // back later: the splash is loaded (the second ad source has the adapter) and shown in YdSpreadActivity
        util.setWakeUpParamsSpread(new WParams(5, "hot_spread"));
        backAfter(main, 20);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(YdSpreadActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<YdSpreadActivity> spread = Robolectric.buildActivity(YdSpreadActivity.class, started[0]).setup();
        assertEquals(2, adViews(spread.get()));
        // Advances the main looper by the video length. The spread activity finishes when playback
        // ends.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(StandInVideoAdapter.PLAY_MS));
        assertTrue(spread.get().isFinishing());
        spread.pause().stop().destroy();
        JSONObject shown = awaitReport("show");
        assertEquals("hot_spread", shown.getString("place_id"));
        // The show report's req_id is the "id" extra handed to YdSpreadActivity.
        assertEquals(started[0].getStringExtra("id"), shown.getString("req_id"));
        assertEquals("video-spread", shown.getString("tagid"));

        // back on the named Activity: the interstitial is loaded and shown over it
        util.setWakeUpParamsSpread(null);
        util.setWakeUpParamsInterstitial(new WParams(5, "hot_inter"));
        util.setShowActivityName(Activity.class.getName());
        backAfter(main, 20);
        // The interstitial is one view added to the content frame of the named Activity and
        // removed after playback.
        await(() -> adViews(main.get()) == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(StandInVideoAdapter.PLAY_MS));
        assertEquals(0, adViews(main.get()));

        // deeplink effect: the ad's app was opened, the user came back after a while
        util.setWakeUpParamsInterstitial(null);
        AdSource clicked = new AdSource();
        clicked.place_id = "p-dp";
        util.setClickAdSource(clicked);
        // 50 ms away, so dp_effect reports status "1" and a duration of at least 50 ms.
        backAfter(main, 50);
        JSONObject effect = awaitReport("dp_effect");
        assertEquals("p-dp", effect.getString("place_id"));
        assertEquals("1", effect.getString("status"));
        assertTrue(effect.getLong("duration") >= 50);
    }

    @Test
    public void deeplinkEffectWhenStayingInTheApp() throws Exception {
        AdSource clicked = new AdSource();
        clicked.place_id = "p-dp";
        util.setClickAdSource(clicked);
        // Without leaving the app, nothing is reported at 4900 ms. At 5000 ms status "0" is sent
        // with a duration of 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(reports().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        JSONObject effect = awaitReport("dp_effect");
        assertEquals("p-dp", effect.getString("place_id"));
        assertEquals("0", effect.getString("status"));
        assertEquals(0, effect.getLong("duration"));
    }

    /**
     * Keeps the last matching report. A parse error counts as not yet arrived.
     */
    private JSONObject awaitReport(String event) throws Exception {
        JSONObject[] report = new JSONObject[1];
        await(() -> {
            try {
                for (JSONObject r : reports()) {
                    if (r.getString("event").equals(event)) {
                        report[0] = r;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return report[0] != null;
        });
        return report[0];
    }
}
