/*
 * Click handler that switches an ExpressAdView into landscape. It asks the current activity for
 * landscape orientation, shows the landscape view, hides the portrait one and resizes the ad
 * container to the full display size. Nothing happens when no current activity is found.
 */
package com.seldenix.ssp.ad.expresslayout;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class LandscapeSwitchListener implements View.OnClickListener {

    public final ExpressAdView ad;

    public LandscapeSwitchListener(ExpressAdView ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        Activity activity = com.seldenix.ssp.ad.util.ActivityHelper.getCurrentActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            try {
                // The context comes from the ad's weak context reference; it may be null, which
                // selects the fallback sizes below.
                Context context = com.seldenix.ssp.ad.util.ActivityHelper.getContext(ad.contextReference);
                ad.landscapeModeView.setVisibility(View.VISIBLE);
                ad.portraitModeView.setVisibility(View.GONE);
                if (context != null) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Point point = new Point();
                    wm.getDefaultDisplay().getSize(point);
                    // On a 1080 by 2340 display the container becomes 1080 by 2340 pixels; without
                    // a context the fallbacks give 360 by 540.
                    ad.containerLayoutParams.width = point.x;
                } else {
                    ad.containerLayoutParams.width = 360;
                }
                if (context != null) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Point point = new Point();
                    wm.getDefaultDisplay().getSize(point);
                    ad.containerLayoutParams.height = point.y;
                } else {
                    ad.containerLayoutParams.height = 540;
                }
                // The params object must be set again for the new width and height to take effect
                // in layout.
                ad.adContainer.setLayoutParams(ad.containerLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
