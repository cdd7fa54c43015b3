/*
 * STAND-IN: an ad network's bidding SDK that caches its ad before it bids, for com.fl.saas
 * (a GLXHBiddingHandle, registered in META-INF/services under Bidding). The cache is ready on the
 * next turn of the main looper; the token names the placement the ad was cached for.
 */
package stubs.flsaas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fl.saas.base.annotation.BiddingHandler;
import com.fl.saas.base.bidding.GLXHBiddingHandle;
import com.fl.saas.common.saas.bean.AdSource;

@BiddingHandler(StandInGLXHBiddingHandle.ADV_ID)
public class StandInGLXHBiddingHandle implements GLXHBiddingHandle {
    public static final int ADV_ID = 9004;

    @Override
    public void handleBiddingSource(Context context, AdSource adSource, CacheCallback callback) {
        String placement = adSource.tagid;
        new Handler(Looper.getMainLooper()).post(() -> {
            adSource.token = "glxh:" + adSource.app_id + ":" + placement;
            callback.onCacheReady(adSource.token);
        });
    }
}
