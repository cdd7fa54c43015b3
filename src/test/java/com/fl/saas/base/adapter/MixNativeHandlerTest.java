package com.fl.saas.base.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;
import stubs.flsaas.StandInNativeHandler;
import stubs.flsaas.StandInPreInitialize;

@RunWith(RobolectricTestRunner.class)
public class MixNativeHandlerTest {
    private StandInServer server;
    private final List<Object> events = new ArrayList<>();
    /**
     * Records either the loaded ad or the error code, so one list shows what each load ended with.
     */
    private final NativeLoadListener listener = new NativeLoadListener() {
        @Override public void onNativeAdLoaded(NativeAd nativeAd) {
            events.add(nativeAd);
        }

        @Override public void onAdFailed(YdError error) {
            events.add(error.getCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        StandInNativeHandler.server = server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load(Activity activity, int adStyle) {
        AdSource source = new AdSource();
        source.adv_id = StandInNativeHandler.ADV_ID;
        source.tagid = "native-1";
        source.ad_style = adStyle;
        new StandInNativeHandler().setAdSource(source).setContext(activity).setLoadListener(listener).load(activity);
    }

    @Test
    public void loadCallsTheMatchingStyleMethodAndHandsOnTheMappedAd() {
        load(Robolectric.buildActivity(Activity.class).setup().get(), 1);
        assertEquals("星际冒险", ((NativeAd) events.get(0)).getAdMaterial().getTitle());
    }

    @Test
    public void noMatchingStyleOrNoContextGives20403() {
        load(Robolectric.buildActivity(Activity.class).setup().get(), 2);
        // A null activity is passed both as the context and as the load argument.
        load(null, 1);
        assertEquals("[20403, 20403]", events.toString());
    }

    @Test
    public void preInitAdapterInitialisesEachRegisteredAdapterWhenTheMainLooperIsIdle() {
        DeviceUtil.init(RuntimeEnvironment.getApplication());
        StandInPreInitialize.context = null;
        AdapterManager.preInitAdapter();
        // Nothing has run yet: preInitAdapter only queues the work on the main looper.
        assertNull(StandInPreInitialize.context);
        // Robolectric's looper runs idle handlers once a message has run and the queue is empty
        new Handler(getMainLooper()).post(() -> { });
        shadowOf(getMainLooper()).idle();
        assertSame(DeviceUtil.getContext(), StandInPreInitialize.context);
    }
}
