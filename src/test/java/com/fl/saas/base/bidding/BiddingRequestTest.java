package com.fl.saas.base.bidding;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;
import stubs.flsaas.FlsaasRoutes;
import stubs.flsaas.StandInBiddingHandle;
import stubs.flsaas.StandInGLXHBiddingHandle;
import stubs.flsaas.StandInNativeHandler;
import stubs.flsaas.StandInVideoAdapter;

@RunWith(RobolectricTestRunner.class)
public class BiddingRequestTest {
    private StandInServer server;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        FlsaasRoutes.register(server);
        ConfigHelper.BID_URL = server.url("/sdk/bid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AdSource source(int advId, String tagid) {
        AdSource s = new AdSource();
        s.adv_id = advId;
        s.app_id = "app" + advId;
        s.tagid = tagid;
        return s;
    }

    /**
     * Runs one bid for a place with the given sources and waits up to 1000 rounds of 10 ms (about
     * 10 s) for two events: start plus a winner or an error.
     */
    private void bid(AdSource... sources) throws Exception {
        AdPlace place = new AdPlace();
        place.place_id = "p-bid";
        place.req_id = "r-1";
        place.bid_ad_sources = Arrays.asList(sources);
        new BiddingRequest("p-bid", RuntimeEnvironment.getApplication(), new BiddingRequest.BiddingLoadEvent() {
            @Override public void onStart() {
                events.add("start");
            }

            @Override public void onSucc(AdSource sdkAd, Object adapter) {
                events.add(sdkAd);
                events.add(adapter);
            }

            @Override public void onFailed(YdError error) {
                events.add(error);
            }
        }).reqSdkBidAd(AdType.RewardVideo, place);
        for (int i = 0; i < 1000 && events.size() < 2; i++) {
            // Callbacks are posted to the main looper, so it is run on every pass while the bid
            // works off-thread.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void collectsTokensWaitsForTheGlxhCacheAndHandsOnTheWinnerWithItsAdapter() throws Exception {
        AdSource video = source(StandInVideoAdapter.ADV_ID, "v-tag");
        // The winner must keep this rd_countdown, as asserted below.
        video.rd_countdown = 15;
        AdSource token = source(StandInBiddingHandle.ADV_ID, "b-tag");
        AdSource glxh = source(StandInGLXHBiddingHandle.ADV_ID, "g-tag");
        // The placeId here replaces the tagid inside the glxh token, while the source's own tagid
        // stays "g-tag".
        glxh.customParameJson = "{\"placeId\":\"g-real\"}";
        bid(video, token, glxh);

        assertEquals("start", events.get(0));
        AdSource winner = (AdSource) events.get(1);
        assertEquals(StandInVideoAdapter.ADV_ID, winner.adv_id);
        // Both price and bidfloor are taken from the bid answer, 150.
        assertEquals(150, winner.price);
        assertEquals(150, winner.bidfloor);
        assertEquals("r-1", winner.req_id);
        assertEquals("video:app9001:v-tag", winner.token);
        assertEquals(15, winner.rd_countdown);
        assertTrue(events.get(2) instanceof StandInVideoAdapter);
        assertEquals("g-tag", glxh.tagid);

        // The first recorded request is the bid; bid_sources follow the source order, so index 1
        // is the token source and index 2 the glxh one.
        JSONObject sent = new JSONObject(FlsaasRoutes.decrypt(server.requests().get(0).text()));
        JSONArray sources = sent.getJSONArray("bid_sources");
        assertEquals("p-bid", sent.getString("key"));
        assertEquals("bid:app9003:b-tag", sources.getJSONObject(1).getString("token"));
        assertEquals("glxh:app9004:g-real", sources.getJSONObject(2).getString("token"));
    }

    @Test
    public void twoCachingNetworksGiveOneBidRequestOnceBothHaveCached() throws Exception {
        bid(source(StandInVideoAdapter.ADV_ID, "v-tag"), source(StandInGLXHBiddingHandle.ADV_ID, "g-1"),
                source(StandInGLXHBiddingHandle.ADV_ID, "g-2"));
        // Waits past the first result so that a second bid request or a duplicate callback would
        // show in the counts below.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();

        assertEquals(3, events.size());   // one start, one winner and its adapter
        assertEquals("start", events.get(0));
        assertEquals(1, server.requests().size());
        JSONArray sources = new JSONObject(FlsaasRoutes.decrypt(server.requests().get(0).text())).getJSONArray("bid_sources");
        assertEquals("glxh:app9004:g-1", sources.getJSONObject(1).getString("token"));
        assertEquals("glxh:app9004:g-2", sources.getJSONObject(2).getString("token"));
    }

    @Test
    public void noTokenOrNoServerGives20410() throws Exception {
        // An adv_id with no registered handler yields no token.
        bid(source(7777, "unknown-network"));
        assertEquals(20410, ((YdError) events.get(1)).getCode());

        events.clear();
        ConfigHelper.BID_URL = server.url("/sdk/none");
        bid(source(StandInBiddingHandle.ADV_ID, "b-tag"));
        assertEquals(20410, ((YdError) events.get(1)).getCode());
        assertTrue(((YdError) events.get(1)).getMsg().contains("404"));
    }

    @Test
    public void biddingManagerFindsHandlersByTheirAnnotations() {
        BiddingManager manager = BiddingManager.getInstance();
        assertTrue(manager.loadBiddingHandle(AdType.RewardVideo, StandInVideoAdapter.ADV_ID) instanceof StandInVideoAdapter);
        // A null ad type still finds the handler for an adv_id.
        assertTrue(manager.loadBiddingHandle(null, StandInNativeHandler.ADV_ID) instanceof StandInNativeHandler);
        assertTrue(manager.loadBiddingHandle(AdType.RewardVideo, StandInBiddingHandle.ADV_ID) instanceof StandInBiddingHandle);
        assertTrue(manager.loadBiddingHandle(null, StandInGLXHBiddingHandle.ADV_ID) instanceof StandInGLXHBiddingHandle);
        // Every call builds a new handler instance.
        assertNotSame(manager.loadBiddingHandle(null, StandInBiddingHandle.ADV_ID), manager.loadBiddingHandle(null, StandInBiddingHandle.ADV_ID));
        // The native handler is not returned for the reward-video ad type.
        assertNull(manager.loadBiddingHandle(AdType.RewardVideo, StandInNativeHandler.ADV_ID));
        assertNull(manager.loadBiddingHandle(AdType.RewardVideo, 12345));
    }
}
