package com.zenvero.advista.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StandInServer;
import stubs.advista.AdvistaRoutes;

/** The stand-in Advista servers, the SDK's URL settings pointed at them, and a fresh SDK state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdvistaServerTest {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The SDK keeps its state in static fields that outlive each test, so every field a test
        // can change is reset here.
        server = serve();
        // Clearing it makes the logReportUrl assertion prove that this test's reply set it.
        Constant.logReportUrl = "";
        AdvistaSdk.initialized = false;
        // The default config undoes the privacy switches that an earlier test set.
        AdvistaSdk.getInstance().saveCustomParams(new AdConfig.Builder().build());
        DeviceUtils.cache.clear();
        DeviceUtils.imeiRetryCount = 0;
        DeviceUtils.androidIdRetryCount = 0;
        DeviceUtils.macRetryCount = 0;
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in Advista servers and points the SDK's URL settings at them. */
    public static StandInServer serve() throws Exception {
        StandInServer server = StandInServer.start();
        AdvistaRoutes.register(server);
        Constant.INIT_URL = server.url("/advista/init");
        Constant.BID_URL = server.url("/advista/bid");
        Constant.REWARD_VERIFY_URL = server.url("/advista/reward");
        Constant.IP_URL = server.url("/advista/ip");
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds; each one advances the main looper's clock 50 ms and runs the tasks
        // due, then sleeps 50 ms so background threads get real time.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The check runs once more after the loop, so a condition met in the last round still
        // passes.
        assertTrue("condition not reached in 10 s", condition.call());
    }

    /** Inits the SDK and returns what its listener heard: "success" or "failed code msg". */
    protected String init(String appId, AdConfig config) throws Exception {
        // One-element array, so the anonymous listener can write into it.
        final String[] heard = {null};
        AdvistaSdk.getInstance().init(appId, app, config, new InitListener() {
            @Override
            public void onInitSuccess() {
                heard[0] = "success";
            }

            @Override
            public void onInitFailed(int code, String msg) {
                heard[0] = "failed " + code + " " + msg;
            }
        });
        await(() -> heard[0] != null);
        return heard[0];
    }
}
