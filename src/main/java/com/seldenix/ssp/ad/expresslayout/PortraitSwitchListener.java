/*
 * Click handler that switches an ExpressAdView back to portrait. It requests portrait orientation
 * on the current activity, shows the portrait view, hides the landscape one and restores the
 * container to the width and height accepted in the ad's request parameters. Without a current
 * activity nothing changes.
 */
package com.seldenix.ssp.ad.expresslayout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

public class PortraitSwitchListener implements View.OnClickListener {

    public final ExpressAdView ad;

    public PortraitSwitchListener(ExpressAdView ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        Activity activity = com.seldenix.ssp.ad.util.ActivityHelper.getCurrentActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            try {
                ad.portraitModeView.setVisibility(View.VISIBLE);
                ad.landscapeModeView.setVisibility(View.GONE);
                ad.containerLayoutParams.width = ad.adParams.getExpressViewAcceptedWidth();
                ad.containerLayoutParams.height = ad.adParams.getExpressViewAcceptedHeight();
                ad.adContainer.setLayoutParams(ad.containerLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
