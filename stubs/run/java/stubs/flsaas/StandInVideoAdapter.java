/*
 * STAND-IN: a full-screen video ad network's adapter for com.fl.saas (a concrete AdViewVideoAdapter,
 * registered in META-INF/services under Bidding and AdapterAPI). It gives a bid token, "loads" an ad
 * when its ad source has a tagid, and plays it as a view over the Activity: a tap is a click, the end
 * of the video gives complete, reward and close.
 */
package stubs.flsaas;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fl.saas.base.adapter.AdViewVideoAdapter;
import com.fl.saas.base.annotation.Advertiser;
import com.fl.saas.base.bidding.BiddingHandle;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.YdInterstitial;
import com.fl.saas.ydsdk.YdSpread;

@Advertiser(value = StandInVideoAdapter.ADV_ID, keyClass = {YdSpread.class, YdInterstitial.class})
public class StandInVideoAdapter extends AdViewVideoAdapter implements BiddingHandle {
    public static final int ADV_ID = 9001;
    /** How long the stand-in video plays. */
    public static final long PLAY_MS = 3000;

    /** The view the playing ad covers the Activity with (null when none plays). */
    public View adView;

    @Override
    public void handleBiddingSource(Context context, AdSource adSource) {
        adSource.token = "video:" + adSource.app_id + ":" + adSource.tagid;
    }

    @Override
    public void load() {
        if (getAdSource().tagid == null || getAdSource().tagid.isEmpty()) {
            onAdFailed(YdError.create(30001, "no fill"));
            return;
        }
        new Handler(Looper.getMainLooper()).post(this::onLoadedEvent);
    }

    @Override
    protected void showRewardVideo() {
        Activity activity = getActivityOrNull();
        if (activity == null) {
            onAdFailed(YdError.create(30002, "no activity to show in"));
            return;
        }
        View view = new View(activity);
        view.setOnClickListener(v -> onClickedEvent());
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = view;
        onShowEvent();
        view.postDelayed(() -> {
            onVideoCompletedEvent();
            onRewardEvent();
            ((ViewGroup) view.getParent()).removeView(view);
            adView = null;
            onClosedEvent();
        }, PLAY_MS);
    }
}
