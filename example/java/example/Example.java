package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/**
 * The library's start: a short host that plays the app's part for each part of the library
 * under Robolectric and prints what comes back. Run it with {@code mvn -q test -Pexample}.
 * It is not a test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            uniAdAdapter(server);
            watermark(server);
            sspFeedAd(server);
            saasSdk(server);
            advista(server);
        } finally {
            server.stop();
        }
    }

    /** The uni-app ad adapter (com.wm) as the uni-app host drives it. */
    private void uniAdAdapter(StandInServer server) throws Exception {
    }

    /** The watermark view (com.wh.watermarkphoto). */
    private void watermark(StandInServer server) throws Exception {
    }

    /** The SSP feed-ad SDK (com.seldenix.ssp.ad). */
    private void sspFeedAd(StandInServer server) throws Exception {
    }

    /** The SaaS mediation SDK (com.fl.saas). */
    private void saasSdk(StandInServer server) throws Exception {
    }

    /** The Advista ad SDK (com.zenvero.advista). */
    private void advista(StandInServer server) throws Exception {
    }
}
