package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zenvero.advista.mob.view.SplashAdView;
import com.zenvero.advista.sdk.AdvistaSdk;
import com.zenvero.advista.web.TrampolineActivity;
import com.zenvero.advista.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlingTest extends AdvistaAdTest {

    /**
     * Loads the splash-1 slot, shows it, and runs the work the show posts so that ad.adView holds
     * the shown splash.
     */
    private SplashAdView showSplash() throws Exception {
        AdvistaSdk.getInstance().loadSplashAd(activity, params("splash-1"), listener());
        await("splash ready", () -> events.contains("ready"));
        ad.showAd(activity);
        advance(0);
        return (SplashAdView) ad.adView;
    }

    @Test
    public void aLandingPageOpenedByAnotherAppQueuesTheDeeplinkSuccessTracker() throws Exception {
        SplashAdView view = showSplash();
        String landing = ad.adDataProxy.responseEntity.ads.get(0).btnInteractionInfo.landingPageUrl;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // An activity registered for the landing URL makes the link openable by another app, which
        // is the case this test covers.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(landing)), browser);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());

        view.interactionView.performClick();
        // The link goes out through a chooser that wraps the VIEW intent, so the landing URL is
        // read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(landing, target.getDataString());
        assertTrue(events.contains("clicked"));
        // Trackers are sent asynchronously, so the test waits for the success tracker and then
        // checks that the fail tracker was never sent.
        await("deeplink success tracker", () -> trackerCalls("dp_ok") == 1);
        assertEquals(0, trackerCalls("dp_fail"));
    }

    @Test
    public void withoutAnAppForTheLinkTheFailTrackerIsQueuedAndTheWebPageOpens() throws Exception {
        // No activity is registered for the landing URL here, so the click falls back to
        // WebActivity.
        showSplash().interactionView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        await("deeplink fail tracker", () -> trackerCalls("dp_fail") == 1);

        // The page is built from the started intent, so the WebView has to load the URL from its
        // "loadUrl" extra.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("loadUrl"), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theTrampolineFinishesAtOnce() {
        // The trampoline finishes during setup even with no intent given.
        assertTrue(Robolectric.buildActivity(TrampolineActivity.class).setup().get().isFinishing());
    }
}
