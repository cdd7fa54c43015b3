package com.seldenix.ssp.ad.expresslayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class ExpressLayoutTest {

    @Test
    public void switchButtonsTurnTheCurrentActivityAndResizeTheAd() {
        // Register before building the Activity, so ActivityHelper sees it created and reports it
        // as the current Activity that the switch listeners turn.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityHelper());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ExpressAdView ad = new ExpressAdView();
        ad.contextReference = new WeakReference<>(activity);
        ad.landscapeModeView = new View(activity);
        ad.portraitModeView = new View(activity);
        ad.adContainer = new FrameLayout(activity);
        // The starting 10x10 size is overwritten by every click below.
        ad.containerLayoutParams = new FrameLayout.LayoutParams(10, 10);
        ad.adParams = new SAAllianceAdParams();
        // This accepted size is what portrait mode restores: 640x360.
        ad.adParams.setExpressViewAcceptedSize(640, 360);
        Button landscape = new Button(activity);
        landscape.setOnClickListener(new LandscapeSwitchListener(ad));
        Button portrait = new Button(activity);
        portrait.setOnClickListener(new PortraitSwitchListener(ad));

        landscape.performClick();
        Point screen = new Point();
        // In landscape the container takes the full display size reported by the window manager.
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, ad.landscapeModeView.getVisibility());
        assertEquals(View.GONE, ad.portraitModeView.getVisibility());
        assertEquals(screen.x, ad.adContainer.getLayoutParams().width);
        assertEquals(screen.y, ad.adContainer.getLayoutParams().height);

        portrait.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, ad.portraitModeView.getVisibility());
        assertEquals(View.GONE, ad.landscapeModeView.getVisibility());
        assertEquals(640, ad.adContainer.getLayoutParams().width);
        assertEquals(360, ad.adContainer.getLayoutParams().height);

        // without the ad's own context the landscape size falls back to 360x540
        ad.contextReference = null;
        landscape.performClick();
        assertEquals(360, ad.adContainer.getLayoutParams().width);
        assertEquals(540, ad.adContainer.getLayoutParams().height);

        // once the Activity is gone there is nothing to turn
        controller.pause().stop().destroy();
        // After destroy there is no current Activity. A portrait click then leaves the 540 height
        // from the fallback untouched.
        assertNull(ActivityHelper.getCurrentActivity());
        portrait.performClick();
        assertEquals(540, ad.adContainer.getLayoutParams().height);
    }

    @Test
    public void streamAdAnswersItsTypeAndView() {
        StreamAdImpl ad = new StreamAdImpl();
        ad.streamView = new View(RuntimeEnvironment.getApplication());

        // A stream ad reports its type as the string "1".
        assertEquals("1", ad.getAdType());
        assertSame(ad.streamView, ad.getStreamView());
    }
}
