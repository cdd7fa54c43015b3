package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.base.inner.reward.InnerRewardVideoListener;
import com.fl.saas.base.bidding.BiddingRequest;
import com.fl.saas.base.inner.reward.YdInnerRewardVideoActivity;
import com.fl.saas.base.inner.spread.YdSpreadActivity;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.common.crash.CrashHandler;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.WParams;
import com.fl.saas.config.utils.YdAppBackgroundUtil;
import com.fl.saas.config.utils.json.Yson;
import com.fl.saas.s2s.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubs.StandInServer;
import stubs.flsaas.FlsaasRoutes;
import stubs.flsaas.StandInBiddingHandle;
import stubs.flsaas.StandInGLXHBiddingHandle;
import stubs.flsaas.StandInNativeAd;
import stubs.flsaas.StandInVideoAdapter;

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
        Application app = RuntimeEnvironment.getApplication();
        FlsaasRoutes.register(server);
        DeviceUtil.init(app);
        DeviceUtil.appId = "demo-app";

        // crash log: a crash inside the SDK is saved by its handler, then uploaded (encrypted) on the next start
        Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("saas: host handler got " + e));
        CrashHandler.CRASH_LOG_URL = server.url("/log/crash_log");
        CrashHandler.getInstance().init(app);
        Thread worker = new Thread(() -> new Yson().toJson(Collections.singletonList(null)));
        worker.start();
        worker.join();
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        CrashHandler.getInstance().uploadCrashLog();
        for (int i = 0; i < 500 && server.requests().stream().noneMatch(r -> r.path.equals("/log/crash_log")); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/log/crash_log")) {
                JSONObject log = new JSONObject(FlsaasRoutes.decrypt(r.text()));
                System.out.println("saas: crash log uploaded, crash_time=" + log.getString("crash_time")
                        + ", crash_msg=" + log.getString("crash_msg").split("\n")[0]);
            }
        }

        // reward video: the SDK shows a native ad of an outside network as a full-screen reward video
        AdSource source = new AdSource();
        source.rd_countdown = 3;
        source.rd_click_time = 1;
        source.rd_skip_time = 1;
        NativeAd ad = new StandInNativeAd(server, false);
        YdInnerRewardVideoActivity.setRewardVideoListener(new InnerRewardVideoListener() {
            @Override public AdSource getRewardVideoAdSource() {
                return source;
            }

            @Override public NativeAd getRewardVideoNativeAd() {
                return ad;
            }

            @Override public void onShow() {
                System.out.println("saas: reward video shown");
            }

            @Override public void onError(YdError error) {
                System.out.println("saas: reward video error " + error);
            }

            @Override public void onClose() {
                System.out.println("saas: reward video closed");
            }

            @Override public void onClick() {
                System.out.println("saas: reward video clicked");
            }

            @Override public void onReward() {
                System.out.println("saas: reward given");
            }

            @Override public void onVideoComplete() {
                System.out.println("saas: reward video complete");
            }
        });
        Activity reward = Robolectric.buildActivity(YdInnerRewardVideoActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("saas: showing \"" + ((TextView) reward.findViewById(R.id.tv_yd_reward_video_adinfo_title)).getText()
                + "\" / " + ((TextView) reward.findViewById(R.id.tv_yd_reward_video_adinfo_button)).getText());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        reward.findViewById(R.id.tv_yd_reward_video_adinfo_button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        reward.findViewById(R.id.iv_yd__reward_video_close).performClick();
        YdInnerRewardVideoActivity.setRewardVideoListener(null);

        // SDK bidding: each bidding network gives its token (one caches its ad first), the bid server names the winner
        ConfigHelper.BID_URL = server.url("/sdk/bid");
        AdPlace place = new AdPlace();
        place.place_id = "demo-bid";
        place.req_id = "demo-req";
        place.bid_ad_sources = new ArrayList<>();
        for (int advId : new int[]{StandInVideoAdapter.ADV_ID, StandInBiddingHandle.ADV_ID, StandInGLXHBiddingHandle.ADV_ID}) {
            AdSource bidSource = new AdSource();
            bidSource.adv_id = advId;
            bidSource.app_id = "demo-app-" + advId;
            bidSource.tagid = "demo-tag-" + advId;
            place.bid_ad_sources.add(bidSource);
        }
        boolean[] bidDone = {false};
        new BiddingRequest("demo-bid", app, new BiddingRequest.BiddingLoadEvent() {
            @Override public void onStart() {
                System.out.println("saas: bid request sent");
            }

            @Override public void onSucc(AdSource sdkAd, Object adapter) {
                System.out.println("saas: bid won by adv_id=" + sdkAd.adv_id + ", price=" + sdkAd.price + ", adapter="
                        + (adapter == null ? null : adapter.getClass().getSimpleName()));
                bidDone[0] = true;
            }

            @Override public void onFailed(YdError error) {
                System.out.println("saas: bid failed " + error);
                bidDone[0] = true;
            }
        }).reqSdkBidAd(AdType.RewardVideo, place);
        for (int i = 0; i < 500 && !bidDone[0]; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }

        // hot start: back from the background after the wake-up time, a splash is loaded and shown in YdSpreadActivity
        ConfigHelper.CONFIG_URL = server.url("/sdk/config");
        ReportHelper.REPORT_URL = server.url("/log/report");
        YdAppBackgroundUtil.getInstance().registerActivityLifecycleCallbacks(app);
        YdAppBackgroundUtil.getInstance().setWakeUpParamsSpread(new WParams(10, "hot_spread"));
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        host.pause().stop();
        System.out.println("saas: app in the background");
        Thread.sleep(50);
        host.restart().resume();
        Intent splash = null;
        for (int i = 0; i < 500 && (splash = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("saas: back in front, started " + (splash == null ? null : splash.getComponent().getShortClassName()));
        if (splash != null) {
            ActivityController<YdSpreadActivity> spread = Robolectric.buildActivity(YdSpreadActivity.class, splash).setup();
            System.out.println("saas: splash playing");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(StandInVideoAdapter.PLAY_MS));
            System.out.println("saas: splash over, its Activity finishing=" + spread.get().isFinishing());
        }
    }

    /** The Advista ad SDK (com.zenvero.advista). */
    private void advista(StandInServer server) throws Exception {
    }
}
