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
            for (int i = 0; i < 500 && errors.isEmpty(); i++) {
                Thread.sleep(20);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            System.out.println("SSP feed ad, slot " + slot + ": ad " + (ad.adData == null ? "none"
                    : ad.adData.getMaterial().getDesc()) + ", load error " + errors);
        }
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
    }

    /** The Advista ad SDK (com.zenvero.advista). */
    private void advista(StandInServer server) throws Exception {
    }
}
