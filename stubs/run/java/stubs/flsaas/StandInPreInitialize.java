/*
 * STAND-IN: the pre-initialisation of an ad network's SDK for com.fl.saas (an AdapterPreInitialize,
 * registered in META-INF/services): it keeps the context it was initialised with.
 */
package stubs.flsaas;

import android.content.Context;

import com.fl.saas.base.adapter.AdapterPreInitialize;
import com.fl.saas.base.annotation.Advertiser;
import com.fl.saas.ydsdk.YdInterstitial;
import com.fl.saas.ydsdk.YdSpread;

@Advertiser(value = StandInVideoAdapter.ADV_ID, keyClass = {YdSpread.class, YdInterstitial.class})
public class StandInPreInitialize implements AdapterPreInitialize {
    /** The context the network SDK was initialised with. */
    public static Context context;

    @Override
    public void preInit(Context context) {
        StandInPreInitialize.context = context;
    }
}
