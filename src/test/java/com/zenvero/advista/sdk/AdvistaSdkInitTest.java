package com.zenvero.advista.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvero.advista.AdvistaCrashHandler;
import com.zenvero.advista.oaid.DeviceIdentifier;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.StandInServer;

public class AdvistaSdkInitTest extends AdvistaServerTest {
    /**
     * Init installs AdvistaCrashHandler as the JVM-wide default handler, so the host's handler is
     * kept and put back after every test.
     */
    private Thread.UncaughtExceptionHandler hostHandler;

    @Before
    public void keepHostHandler() {
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHostHandler() {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    @Test
    public void initAppliesTheServerReply() throws Exception {
        assertEquals("success", init("advista-demo", new AdConfig.Builder().build()));

        assertTrue(AdvistaSdk.initialized);
        assertEquals(server.url("/advista/logs"), Constant.logReportUrl);
        assertSame(AdvistaCrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("127.0.0.1", DeviceUtils.getIp());
        assertTrue(Constant.shakeInteractionText.contains("\n"));
        assertTrue(Constant.pairPackageNames.contains("com.tencent.mm"));
        assertEquals("advista-demo", DeviceUtils.getCached("appid"));
        // The reply carried an IP, so no separate IP lookup may be made.
        assertFalse(requested("/advista/ip"));
        // the OAID step stored what the OAID library answers
        assertEquals(DeviceIdentifier.getOAID(app), DeviceUtils.getOaid());
        assertFalse(DeviceUtils.getOaid().isEmpty());
    }

    @Test
    public void initWithoutIpInTheReplyLooksItUp() throws Exception {
        // This app id's reply has no IP, which forces the request to IP_URL.
        assertEquals("success", init("advista-noip", null));

        assertTrue(requested("/advista/ip"));
        assertEquals("127.0.0.1", DeviceUtils.getIp());
    }

    @Test
    public void aRefusedAppIdFailsWithTheMappedCode() throws Exception {
        String heard = init("unknown-app", null);

        // A refused app id maps to 10001, the same code as an unreachable server or a reply that
        // is not JSON.
        assertTrue(heard, heard.startsWith("failed 10001"));
        assertFalse(AdvistaSdk.initialized);
    }

    @Test
    public void anUnreachableServerFails10001() throws Exception {
        StandInServer gone = StandInServer.start();
        // The URL is taken before the stop, so it names a closed port; the next test's serve()
        // sets INIT_URL again.
        Constant.INIT_URL = gone.url("/advista/init");
        gone.stop();

        assertTrue(init("advista-demo", null).startsWith("failed 10001"));
    }

    @Test
    public void initAgainWithAnotherAppIdFails10002() throws Exception {
        assertEquals("success", init("advista-demo", null));

        assertEquals("success", init("advista-demo", null));
        // Repeating the same app id succeeds; only a different app id after a success fails with
        // 10002.
        assertTrue(init("advista-noip", null).startsWith("failed 10002"));
    }

    @Test
    public void aReplyThatIsNoJsonFailsAndTheNextInitRuns() throws Exception {
        String initUrl = Constant.INIT_URL;
        // This path answers HTML, so the init reply cannot be parsed as JSON.
        Constant.INIT_URL = server.url("/advista/landing");

        String heard = init("advista-demo", null);
        assertTrue(heard, heard.startsWith("failed 10001"));
        // The failed parse must leave initialized false, or the next init below could not run
        // again.
        assertFalse(AdvistaSdk.initialized);

        Constant.INIT_URL = initUrl;
        assertEquals("success", init("advista-demo", null));
        assertEquals(server.url("/advista/logs"), Constant.logReportUrl);
    }

    private boolean requested(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }
}
