/*
 * STAND-IN: an ad network's bidding SDK for com.fl.saas (a BiddingHandle, registered in
 * META-INF/services under Bidding): it gives the bid token of an ad source.
 */
package stubs.flsaas;

import android.content.Context;

import com.fl.saas.base.annotation.BiddingHandler;
import com.fl.saas.base.bidding.BiddingHandle;
import com.fl.saas.common.saas.bean.AdSource;

@BiddingHandler(StandInBiddingHandle.ADV_ID)
public class StandInBiddingHandle implements BiddingHandle {
    public static final int ADV_ID = 9003;

    @Override
    public void handleBiddingSource(Context context, AdSource adSource) {
        adSource.token = "bid:" + adSource.app_id + ":" + adSource.tagid;
    }
}
