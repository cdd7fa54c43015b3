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
            if (ad[0].showing) {
                ad[0].adView.findViewById(com.zenvero.advista.R.id.tv_close).performClick();
            }
        }
    }
}
