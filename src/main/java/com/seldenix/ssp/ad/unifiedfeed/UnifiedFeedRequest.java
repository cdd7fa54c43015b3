/*
 * Base for unified feed loaders that stores the feed position and passes the rest to BaseAdLoader
 * with fixed type codes "2" and "0" and a setting of -1.
 */
package com.seldenix.ssp.ad.unifiedfeed;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.event.AdEventListener;
import com.seldenix.ssp.ad.event.AdLoadStateListener;

import java.lang.ref.WeakReference;

public class UnifiedFeedRequest extends BaseAdLoader<SAUnifiedFeedAdLoadListener> {

    /**
     * Position of this feed in the caller's list of feeds; UnifiedFeedAd sends it with the request
     * through ActionConfig.
     */
    public int feedIndex = 0;

    public UnifiedFeedRequest(int feedIndex, WeakReference<Activity> reference, String scenecode, String appkeyname, SAAllianceAdParams adParams, SAUnifiedFeedAdLoadListener iallianceAdLoadListener, AdEventListener adEvent, AdLoadStateListener loadListener) {
        super(reference, scenecode, appkeyname, adParams, iallianceAdLoadListener, null, loadListener, "2", "0", -1);

        this.feedIndex = feedIndex;
    }
}
