package com.wm.wmadapteruniad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.talnobex.appsdkdex.ads.AdInventory;
import com.talnobex.appsdkdex.ads.WMAdRewardVideo;
import com.talnobex.common.utils.ConstantInfo;
import com.wm.wmadapteruniad.ads.CustomWMExpressAd;
import com.wm.wmadapteruniad.constants.WMUniadAdapterConstant;

import io.dcloud.api.custom.UniAdHostListener;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The uni-app host's use of the adapter: init, the loaders it hands out, their ads and the bid notices. */
@RunWith(RobolectricTestRunner.class)
public class WMSdkInitTest {
    /**
     * Callbacks may arrive off the test thread, so both records are synchronized.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
    private final UniAdHostListener host = (event, value) -> {
        values.put(event, value);
        // Only String values are appended to the record. A list value shows as the event alone,
        // and an empty string leaves a trailing space.
        heard.add(value instanceof String ? event + " " + value : event);
    };
    private Activity activity;
    private WMSdkInit adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new WMSdkInit();
        adapter.setHostListener(host);
    }

    private void init(JSONObject config) throws Exception {
        // Only events heard after this call count, so an earlier initSuccess cannot end the wait.
        // The prefix "init" matches both initSuccess and initFail.
        int from = heard.size();
        adapter.init(activity, config);
        await("init", from);
    }

    private static JSONObject config(String appid, String appkey) throws Exception {
        return new JSONObject().put("appid", appid).put("appkey", appkey).put("wx_app_id", "wx-1");
    }

    /** Runs the main looper until the host heard, from index from on, an event starting with prefix (at most 10 s). */
    private void await(String prefix, int from) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a view of a synchronized list needs the list's own lock.
            synchronized (heard) {
                for (String e : heard.subList(from, heard.size())) if (e.startsWith(prefix)) return;
            }
            // After 1000 rounds (about 10 s) the wait returns without failing. The caller's
            // assertion then reports the missing event.
            Thread.sleep(10);
        }
    }

    private UniAdCustomBaseLoader loaded(int type, String slotId) throws Exception {
        init(config("token-1", "key-1"));
        // Cleared after init so that the loader's record starts at loadSuccess.
        heard.clear();
        UniAdCustomBaseLoader loader = adapter.getAdsByType(type);
        loader.setHostListener(host);
        loader.setBidType(1);
        UniAdSlot slot = new UniAdSlot(slotId, 600, 300);
        slot.setUserId("user-1");
        loader.load(activity, slot);
        await("load", 0);
        return loader;
    }

    private void tap(Object tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Test
    public void initHandsPrivacyAndPersonalAdToTheSdkAndReportsSuccess() throws Exception {
        UniAdPrivacyConfig privacy = new UniAdPrivacyConfig();
        privacy.setCanUsePhoneState(false);
        adapter.setPrivacyConfig(privacy);
        adapter.setPersonalAd(true);
        init(config("token-1", "key-1"));
        assertEquals(Arrays.asList("initSuccess"), heard);
        assertEquals("key-1", WMUniadAdapterConstant.appKey);
        assertTrue(WMUniadAdapterConstant.enablePersonalized);
        assertFalse(ConstantInfo.isCanUsePhoneState());
        assertTrue(ConstantInfo.isCanUseBootId());
        // The flag is static; setting it back keeps the refusal out of later tests.
        WMUniadAdapterConstant.isCanUsePhoneState = true;
    }

    @Test
    public void initFailsWithTheDecodedMessage() throws Exception {
        // Each init waits for its own result, so the record below follows the call order: missing
        // key, missing token, null config.
        init(config("token-1", ""));
        init(config("", "key-1"));
        init(null);
        assertEquals(Arrays.asList("initFail 90000:sdk初始化失败,缺失appKey!", "initFail 90000:sdk初始化失败,缺失appToken!",
                "initFail 90000:wm adn init fail,  jsonObject == null"), heard);
    }

    @Test
    public void getAdsByTypeGivesTheLoaders() {
        assertTrue(adapter.getAdsByType(1) instanceof WMSplashAdapter);
        assertTrue(adapter.getAdsByType(4) instanceof WMExpressAdapter);
        assertTrue(adapter.getAdsByType(9) instanceof WMRewardVideoAdapter);
        assertTrue(adapter.getAdsByType(15) instanceof WMInterstitialAdapter);
        // Types other than 1, 4, 9 and 15 have no loader.
        assertNull(adapter.getAdsByType(2));
    }

    @Test
    public void splashLoadsBidsShowsClicksAndDismisses() throws Exception {
        UniAdCustomBaseLoader splash = loaded(1, "wm_splash");
        assertEquals(300, splash.getBidPrice());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        splash.show(container);
        assertEquals(1, container.getChildCount());
        tap(AdInventory.AD);
        tap(AdInventory.CLOSE);
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("loadSuccess", "show", "click", "close"), heard);
    }

    @Test
    public void interstitialShowsOverTheActivityAndCloses() throws Exception {
        UniAdCustomBaseLoader interstitial = loaded(15, "wm_interstitial");
        assertTrue(interstitial.isReady());
        interstitial.show(activity);
        tap(AdInventory.AD);
        tap(AdInventory.CLOSE);
        assertNull(activity.getWindow().getDecorView().findViewWithTag(AdInventory.AD));
        assertEquals(Arrays.asList("loadSuccess", "show", "click", "close"), heard);
        assertEquals(200, interstitial.getBidPrice());
    }

    @Test
    public void rewardVideoShowsIsClickedPlaysToTheEndRewardsAndCloses() throws Exception {
        UniAdCustomBaseLoader reward = loaded(9, "wm_reward");
        reward.show(activity);
        tap(AdInventory.AD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WMAdRewardVideo.PLAY_MS));
        tap(AdInventory.CLOSE);
        assertEquals(Arrays.asList("loadSuccess", "show", "click", "playEnd", "reward", "close"), heard);
        assertEquals(500, reward.getBidPrice());
    }

    @Test
    public void feedGivesOneNativeAdWhoseEventsReachTheHost() throws Exception {
        UniAdCustomBaseLoader feed = loaded(4, "wm_feed");
        // The feed's loadSuccess carries a list of ads rather than a String, so it is read from
        // values.
        List<?> ads = (List<?>) values.get("loadSuccess");
        assertEquals(1, ads.size());
        UniAdCustomNativeAd ad = (CustomWMExpressAd) ads.get(0);
        heard.clear();
        ad.setHostListener(host);
        ad.render();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(ad.getNativeAd());
        shadowOf(Looper.getMainLooper()).idle();
        tap(AdInventory.AD);
        tap(AdInventory.CLOSE);
        assertEquals(0, container.getChildCount());
        // "close " ends in a space because the close event carries an empty string value.
        assertEquals(Arrays.asList("renderSuccess", "show", "click", "close "), heard);
        assertEquals(120, feed.getBidPrice());
    }

    @Test
    public void bidWinAndLossReachTheSdk() throws Exception {
        String[] slots = {"wm_splash", "wm_interstitial", "wm_reward"};
        int[] types = {1, 15, 9};
        for (int i = 0; i < types.length; i++) {
            UniAdCustomBaseLoader loader = loaded(types[i], slots[i]);
            // Cleared after each load so that each round sees only its own win and loss notices.
            AdInventory.NOTICES.clear();
            loader.onBidSuccess(300, 200);
            loader.onBidFail(400, 1);
            assertEquals(Arrays.asList("win:" + slots[i], "loss:" + slots[i]), AdInventory.NOTICES);
        }
    }

    @Test
    public void loadersFailOnEmptySlotIdNoActivityAndSlotsWithoutAd() throws Exception {
        init(config("token-1", "key-1"));
        for (int type : new int[]{1, 4, 9, 15}) {
            heard.clear();
            UniAdCustomBaseLoader loader = adapter.getAdsByType(type);
            loader.setHostListener(host);
            loader.load(activity, new UniAdSlot("", 600, 300));
            // The slot id is valid here, so this call fails on the null activity alone.
            loader.load(null, new UniAdSlot("wm_feed", 600, 300));
            loader.load(activity, new UniAdSlot("no_such_slot", 600, 300));
            // Waits for the last of the three failures. The record must then list all three in
            // call order.
            await("loadFail 90000:no ad", 0);
            assertEquals("type " + type, Arrays.asList("loadFail 90000:posId无效", "loadFail 90000:activity为空",
                    "loadFail 90000:no ad for slot no_such_slot"), heard);
        }
    }
}
