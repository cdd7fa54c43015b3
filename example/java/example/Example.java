package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnobex.appsdkdex.ads.AdInventory;
import com.wh.watermarkphoto.MarkParamsModel;
import com.wh.watermarkphoto.R;
import com.wh.watermarkphoto.WatermarkTopView;
import com.wm.wmadapteruniad.WMSdkInit;
import com.wm.wmadapteruniad.WMSdkInitManager;

import io.dcloud.api.custom.UniAdHostListener;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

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
import com.fl.saas.config.utils.net.ThreadPoolManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubs.StandInServer;
import stubs.wm.WmRoutes;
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
        // The server has to be running before any section, since each section registers its routes
        // on it and builds its URLs from it.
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
        // setup() takes the activity through create, start and resume, so it can host the views
        // the adapter adds.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniAdHostListener host = (event, value) -> System.out.println("uni-app host hears: " + event + (value == null ? "" : " " + value));
        WMSdkInit adapter = new WMSdkInit();
        adapter.setHostListener(host);
        adapter.setPrivacyConfig(new UniAdPrivacyConfig());
        adapter.setPersonalAd(true);
        adapter.init(activity, new JSONObject().put("appid", "demo-token").put("appkey", "demo-key").put("wx_app_id", "wx-demo"));
        // This polls for at most 1000 × 10 ms, about 10 s. If the SDK never becomes ready, the
        // code still carries on after the wait.
        for (int i = 0; i < 1000 && !WMSdkInitManager.isReady(); i++) {
            Thread.sleep(10);
        }

        UniAdCustomBaseLoader splash = adapter.getAdsByType(1);
        splash.setHostListener(host);
        splash.setBidType(1);
        splash.load(activity, new UniAdSlot("wm_splash", 1080, 1920));
        // This runs the tasks queued on the main looper, so load callbacks posted there arrive
        // before the bid price is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash bid price (fen): " + splash.getBidPrice());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        splash.show(container);
        // show() must have added views tagged AD and CLOSE. findViewWithTag returns null for a
        // missing tag, and the click would then throw.
        container.findViewWithTag(AdInventory.AD).performClick();
        container.findViewWithTag(AdInventory.CLOSE).performClick();
        // The child count left after the close click shows whether the splash took its views out
        // of the container.
        System.out.println("splash container views after dismiss: " + container.getChildCount());
    }

    /** The watermark view (com.wh.watermarkphoto). */
    private void watermark(StandInServer server) throws Exception {
        // The routes are registered before the view is built, so the logo URL in the params
        // already resolves.
        WmRoutes.register(server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        WatermarkTopView mark = new WatermarkTopView(activity);
        parent.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(parent);
        mark.setMarkParams(new Gson().fromJson("{markTitle:'工程记录',titleColor:'#FFFFFF',titleBackgroundColor:'#1E88E5',"
                + "contentBackgroundColor:'#333333',bottomContentColor:'#444444',contentTitleColor:'#AAAAAA',contentValueColor:'#EEEEEE',"
                + "titleSize:18,timeSize:12,titleFontSize:14,valueFontSize:13,options:[{code:1,show:true,label:'地点',content:'一号楼'},"
                + "{code:2,show:true,label:'天气',content:'晴'},{code:99,show:true,label:'施工单位',content:'某建设公司'},"
                + "{code:66,show:true,markLogoPath:'" + server.url(WmRoutes.LOGO) + "'}]}", MarkParamsModel.class));
        ImageView logo = mark.findViewById(R.id.mark_logo);
        // The logo arrives asynchronously. Each pass sleeps 10 ms, then idles the main looper so a
        // result posted there can be applied, for at most about 10 s.
        for (int i = 0; i < 1000 && logo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("watermark title: " + ((TextView) mark.findViewById(R.id.mark_title_txt)).getText()
                + ", time: " + ((TextView) mark.findViewById(R.id.mark_title_time)).getText());
        ViewGroup rows = mark.findViewById(R.id.content_box);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // This expects every row's first child to be a ViewGroup whose first two children are
            // TextViews for the label and the value. Any other layout breaks these casts.
            ViewGroup row = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            System.out.println("watermark row: " + ((TextView) row.getChildAt(0)).getText() + ((TextView) row.getChildAt(1)).getText());
        }
        System.out.println("watermark construct unit: " + ((TextView) mark.findViewById(R.id.mark_construct_unit_title)).getText()
                + ((TextView) mark.findViewById(R.id.mark_construct_unit_value)).getText());
        System.out.println("watermark logo: " + (logo.getDrawable() == null ? "none"
                : logo.getDrawable().getIntrinsicWidth() + "x" + logo.getDrawable().getIntrinsicHeight() + " from " + server.url(WmRoutes.LOGO)));
    }

    /** The SSP feed-ad SDK (com.seldenix.ssp.ad). */
    private void sspFeedAd(StandInServer server) throws Exception {
        // The routes and serverUrl are set before any UnifiedFeedAd is constructed.
        stubs.seldenix.SeldenixRoutes.register(server);
        com.seldenix.ssp.ad.http.action.ActionConfig.serverUrl = server.url(stubs.seldenix.SeldenixRoutes.AD_PATH);
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        for (String slot : new String[]{"feed-101", "feed-unknown"}) {
            com.seldenix.ssp.ad.api.SAAllianceAdParams params = new com.seldenix.ssp.ad.api.SAAllianceAdParams();
            params.setPosId(slot);
            params.setExpressViewAcceptedSize(1080, 720);
            java.util.List<String> errors = new java.util.ArrayList<>();
            com.seldenix.ssp.ad.unifiedfeed.UnifiedFeedAd ad = new com.seldenix.ssp.ad.unifiedfeed.UnifiedFeedAd(0,
                    new java.lang.ref.WeakReference<>(activity), params,
                    (code, subCode, message) -> errors.add(code + " " + subCode + " " + message), null);
            // The loop stops on the first error or after 500 × 20 ms, about 10 s. A successful
            // load adds nothing to errors, so that case always takes the full wait.
            for (int i = 0; i < 500 && errors.isEmpty(); i++) {
                Thread.sleep(20);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // A null adData means no ad was loaded for this slot.
            System.out.println("SSP feed ad, slot " + slot + ": ad " + (ad.adData == null ? "none"
                    : ad.adData.getMaterial().getDesc()) + ", load error " + errors);
        }
        // Each style from 1 to 6 is built with the same other arguments. The output lists the size
        // and which slot fields are non-null.
        for (int style = 1; style <= 6; style++) {
            com.seldenix.ssp.ad.layout.AdLayoutBuilder b =
                    new com.seldenix.ssp.ad.layout.AdLayoutBuilder(activity, 360, style, 14, 1, false, true);
            System.out.println("SSP layout style " + style + ": " + b.sizes[0] + "x" + b.sizes[1] + " dp, slots"
                    + (b.imageFrame != null ? " image" : "") + (b.thirdImageFrame != null ? " 3-images" : "")
                    + (b.contentLayout != null ? " title" : "") + (b.bodyLayout != null ? " body" : "")
                    + (b.actionLayout != null ? " action" : "") + (b.logoFrame != null ? " logo" : "")
                    + (b.extraLayout != null ? " extra" : ""));
        }
    }

    /** The SaaS mediation SDK (com.fl.saas). */
    private void saasSdk(StandInServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlsaasRoutes.register(server);
        DeviceUtil.init(app);
        DeviceUtil.appId = "demo-app";

        // crash log: a crash inside the SDK (here its pool refusing a null task) is saved by its handler, then uploaded (encrypted) on the next start
        Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This replaces the default handler before CrashHandler.init, so it is the handler in
        // place when the SDK installs its own.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("saas: host handler got " + e));
        CrashHandler.CRASH_LOG_URL = server.url("/log/crash_log");
        CrashHandler.getInstance().init(app);
        // Scheduling a null task throws on the worker thread, and the throw goes to the default
        // uncaught handler. join() makes sure that has happened before the handler is restored.
        Thread worker = new Thread(() -> ThreadPoolManager.getInstance().schedule(null, 0, TimeUnit.SECONDS));
        worker.start();
        worker.join();
        // Setting the default handler again also drops the SDK's handler from that slot, so later
        // uncaught exceptions go straight to the host.
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        CrashHandler.getInstance().uploadCrashLog();
        for (int i = 0; i < 500 && server.requests().stream().noneMatch(r -> r.path.equals("/log/crash_log")); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/log/crash_log")) {
                // The body arrives encrypted and is decrypted to JSON. Only the first line of
                // crash_msg is printed.
                JSONObject log = new JSONObject(FlsaasRoutes.decrypt(r.text()));
                System.out.println("saas: crash log uploaded, crash_time=" + log.getString("crash_time")
                        + ", crash_msg=" + log.getString("crash_msg").split("\n")[0]);
            }
        }

        // reward video: the SDK shows a native ad of an outside network as a full-screen reward video
        AdSource source = new AdSource();
        // The clock is advanced 1 s before the click and 2 s more before the close, 3 s in all,
        // the same figures as these three fields.
        source.rd_countdown = 3;
        source.rd_click_time = 1;
        source.rd_skip_time = 1;
        NativeAd ad = new StandInNativeAd(server, false);
        // The listener is static and must be set before the activity is built, because the
        // activity is given the source and the ad through it.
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
        // Clearing the static listener stops it from keeping this source and this ad reachable
        // after the demo.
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
        // A one-element array lets the anonymous callback set the flag even though the local
        // variable itself is final.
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
        // The wait ends on success or failure, or after about 10 s.
        for (int i = 0; i < 500 && !bidDone[0]; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }

        // hot start: back from the background after the wake-up time, a splash is loaded and shown in YdSpreadActivity
        ConfigHelper.CONFIG_URL = server.url("/sdk/config");
        ReportHelper.REPORT_URL = server.url("/log/report");
        // The callbacks must be registered before the host activity is built, so the pause, stop
        // and restart below are observed.
        YdAppBackgroundUtil.getInstance().registerActivityLifecycleCallbacks(app);
        YdAppBackgroundUtil.getInstance().setWakeUpParamsSpread(new WParams(10, "hot_spread"));
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping the only activity puts the app in the background.
        host.pause().stop();
        System.out.println("saas: app in the background");
        Thread.sleep(50);
        host.restart().resume();
        Intent splash = null;
        // The assignment inside the condition keeps the first started Intent. The loop gives up
        // after 500 × 20 ms with splash left null.
        for (int i = 0; i < 500 && (splash = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("saas: back in front, started " + (splash == null ? null : splash.getComponent().getShortClassName()));
        if (splash != null) {
            // The activity is built from the started Intent, so it receives whatever that Intent
            // carries.
            ActivityController<YdSpreadActivity> spread = Robolectric.buildActivity(YdSpreadActivity.class, splash).setup();
            System.out.println("saas: splash playing");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(StandInVideoAdapter.PLAY_MS));
            System.out.println("saas: splash over, its Activity finishing=" + spread.get().isFinishing());
        }
    }

    /** The Advista ad SDK (com.zenvero.advista). */
    private void advista(StandInServer server) throws Exception {
        stubs.advista.AdvistaRoutes.register(server);
        com.zenvero.advista.ut.Constant.INIT_URL = server.url("/advista/init");
        com.zenvero.advista.ut.Constant.BID_URL = server.url("/advista/bid");
        com.zenvero.advista.ut.Constant.REWARD_VERIFY_URL = server.url("/advista/reward");
        com.zenvero.advista.ut.Constant.IP_URL = server.url("/advista/ip");
        final String[] heard = {null};
        com.zenvero.advista.sdk.AdvistaSdk.getInstance().init("advista-demo",
                org.robolectric.RuntimeEnvironment.getApplication(),
                new com.zenvero.advista.sdk.AdConfig.Builder().setDebug(true).build(),
                new com.zenvero.advista.sdk.InitListener() {
                    @Override
                    public void onInitSuccess() {
                        heard[0] = "onInitSuccess, log store " + com.zenvero.advista.ut.Constant.logReportUrl;
                    }

                    @Override
                    public void onInitFailed(int code, String msg) {
                        heard[0] = "onInitFailed " + code + " " + msg;
                    }
                });
        // Each pass advances the looper clock by 100 ms and sleeps 100 ms of real time, for at
        // most 100 passes.
        for (int i = 0; i < 100 && heard[0] == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("Advista init: " + heard[0]);

        // a splash and a reward video, shown in a host activity
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 0));
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.zenvero.advista.mob.ad.TemplateAd[] ad = {null};
        // Both onResourceReady and onLoadError set ready, so the wait ends on either one.
        boolean[] ready = {false};
        com.zenvero.advista.mob.ad.listener.RewardAdListener listener = new com.zenvero.advista.mob.ad.listener.RewardAdListener() {
            public void onAdLoaded(com.zenvero.advista.mob.ad.TemplateAd templateAd) { ad[0] = templateAd; System.out.println("Advista ad: onAdLoaded, eCPM " + templateAd.getAdControllerProxy().getECPM()); }
            public void onResourceReady() { ready[0] = true; System.out.println("Advista ad: onResourceReady"); }
            public void onLoadError(int code, String msg) { ready[0] = true; System.out.println("Advista ad: onLoadError " + code + " " + msg); }
            public void onShowError(int code, String msg) { System.out.println("Advista ad: onShowError " + code + " " + msg); }
            public void onAdExposure() { System.out.println("Advista ad: onAdExposure"); }
            public void onAdClicked() { System.out.println("Advista ad: onAdClicked"); }
            public void onAdClosed() { System.out.println("Advista ad: onAdClosed"); }
            public void onAdSkipped() { System.out.println("Advista ad: onAdSkipped"); }
            public void onRewardVerify(com.zenvero.advista.mob.ad.listener.RewardInfo info) { System.out.println("Advista ad: onRewardVerify " + info.isRewardValid() + " " + info.getRewardAmount() + " " + info.getRewardName()); }
            public void onVideoPlayEnd() { System.out.println("Advista ad: onVideoPlayEnd"); }
        };
        for (String slot : new String[]{"splash-1", "reward-1"}) {
            // ready is reset for each slot, so the previous slot's state does not end this slot's
            // wait.
            ready[0] = false;
            com.zenvero.advista.sdk.AdLoadParams params = new com.zenvero.advista.sdk.AdLoadParams.Builder().setSposId(slot).setUserId("user-1").build();
            if (slot.startsWith("splash")) {
                com.zenvero.advista.sdk.AdvistaSdk.getInstance().loadSplashAd(host, params, listener);
            } else {
                com.zenvero.advista.sdk.AdvistaSdk.getInstance().loadRewardVideoAd(host, params, listener);
            }
            for (int i = 0; i < 100 && !ready[0]; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            ad[0].showAd(host);
            // the splash counts down and closes itself; the reward video plays to its end card
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
            // If the ad is still showing after 9 s, it is closed through its close view.
            if (ad[0].showing) {
                ad[0].adView.findViewById(com.zenvero.advista.R.id.tv_close).performClick();
            }
        }
    }
}
