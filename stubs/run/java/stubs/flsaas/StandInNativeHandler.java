/*
 * STAND-IN: a native ad network's adapter for com.fl.saas (a concrete MixNativeHandler, registered in
 * META-INF/services under Bidding). It loads self-render ads only: the network's ad is a
 * StandInNativeAd whose images come from the stand-in server set in {@link #server}.
 */
package stubs.flsaas;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.base.adapter.MixNativeHandler;
import com.fl.saas.base.annotation.Advertiser;
import com.fl.saas.base.annotation.MixNativeLoad;
import com.fl.saas.base.bidding.BiddingHandle;
import com.fl.saas.base.innterNative.NativeStyle;
import com.fl.saas.common.saas.bean.AdSource;

import stubs.StandInServer;

@Advertiser(StandInNativeHandler.ADV_ID)
public class StandInNativeHandler extends MixNativeHandler implements BiddingHandle {
    public static final int ADV_ID = 9002;
    /** The network's ad server. */
    public static StandInServer server;

    @Override
    public void handleBiddingSource(Context context, AdSource adSource) {
        adSource.token = "native:" + adSource.app_id + ":" + adSource.tagid;
    }

    @Override
    public void init() {
    }

    @MixNativeLoad(style = NativeStyle.Native)
    private void loadNative(Activity activity, AdSource adSource) throws Exception {
        handleAd(new StandInNativeAd(server, false), ad -> ad);
    }
}
