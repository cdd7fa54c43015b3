package com.seldenix.ssp.ad.unifiedfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.cache.TimestampCache;
import com.seldenix.ssp.ad.http.HttpException;
import com.seldenix.ssp.ad.http.action.ActionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;
import stubs.seldenix.SeldenixRoutes;

@RunWith(RobolectricTestRunner.class)
public class UnifiedFeedAdTest {
    private StandInServer server;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        SeldenixRoutes.register(server);
        // A static setting, so every test points the ad request at its own local server.
        ActionConfig.serverUrl = server.url(SeldenixRoutes.AD_PATH);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UnifiedFeedAd load(String posId) throws InterruptedException {
        SAAllianceAdParams params = new SAAllianceAdParams();
        params.setPosId(posId);
        params.setExpressViewAcceptedSize(600, 400);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loading starts here; each error is logged as code/subCode/message.
        UnifiedFeedAd ad = new UnifiedFeedAd(0, new WeakReference<>(activity), params,
                (code, subCode, message) -> errors.add(code + "/" + subCode + "/" + message), null);
        // Poll for up to 10 s, idling the main looper, until the first error arrives.
        for (int i = 0; i < 500 && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    @Test
    public void adWithDataIsParsedThenEndsInLoadError001() throws Exception {
        UnifiedFeedAd ad = load("feed-101");

        // Even when the data is parsed, the load ends in 100005 with sub code 001.
        assertEquals("[100005/001/无填充]", errors.toString());
        assertEquals("1", ad.adData.getRestype());
        assertEquals("2", ad.adData.getMaterial().getTempid());
        assertEquals("https://img.example.com/feed-101.jpg", ad.adData.getMaterial().getImgurl());
        String body = server.requests().get(0).text();
        // The request carries the ad's requestTag as crequestid, and the same tag keys the
        // timestamp cache.
        assertTrue(body, body.contains("\"crequestid\":\"" + ad.requestTag + "\""));
        assertTrue(body, body.contains("\"posid\":\"feed-101\""));
        assertTrue(TimestampCache.timestamps.containsKey(ad.requestTag));
    }

    @Test
    public void emptyDataListGivesLoadError002() throws Exception {
        // No data for this position id, so the sub code is 002.
        load("feed-unknown");

        assertEquals("[100005/002/无填充]", errors.toString());
    }

    @Test
    public void refusedConnectionGivesTheHttpFailureMessage() throws Exception {
        int port;
        // Bind port 0 to get a free port, then close it so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ActionConfig.serverUrl = "http://127.0.0.1:" + port + SeldenixRoutes.AD_PATH;

        load("feed-101");

        assertEquals("[100005/001/" + new HttpException(8899).getMessage() + "]", errors.toString());
    }
}
