/*
 * STAND-IN: a self-render native ad of an outside ad network, as the network's SDK hands it to
 * com.fl.saas (NativeAd + NativeMaterial). Its material comes from the data file
 * stubs/flsaas/native_ad.json, its images from the stand-in server; prepare() binds the click
 * views and reports the impression once the ad view is shown.
 */
package stubs.flsaas;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativeMaterial;
import com.fl.saas.api.mixNative.NativePrepareInfo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import stubs.StandInServer;

public class StandInNativeAd extends NativeAd implements NativeMaterial {
    private final JSONObject data;
    private final StandInServer server;
    private final boolean express;
    private NativeAdView adView;

    public StandInNativeAd(StandInServer server, boolean express) throws Exception {
        this.server = server;
        this.express = express;
        this.data = new JSONObject(new String(StandInServer.data("flsaas/native_ad.json"), StandardCharsets.UTF_8));
    }

    @Override public NativeMaterial getAdMaterial() {
        return this;
    }

    @Override public boolean isNativeExpress() {
        return express;
    }

    @Override public void renderAdContainer(NativeAdView adView, ViewGroup container) {
        this.adView = adView;
        super.renderAdContainer(adView, container);
    }

    @Override public void prepare(NativePrepareInfo info) {
        View.OnClickListener click = v -> {
            NativeEventListener l = getNativeEventListener();
            if (l != null) {
                l.onAdClicked(adView);
            }
        };
        for (View v : info.getClickViews()) {
            v.setOnClickListener(click);
        }
        if (info.getCtaView() != null) {
            info.getCtaView().setOnClickListener(click);
        }
        adView.post(() -> {
            NativeEventListener l = getNativeEventListener();
            if (l != null && adView.isShown()) {
                l.onAdImpressed(adView);
            }
        });
    }

    @Override public String getTitle() {
        return data.optString("title");
    }

    @Override public String getDescription() {
        return data.optString("description");
    }

    @Override public String getCallToAction() {
        return data.optString("call_to_action");
    }

    @Override public String getIconUrl() {
        return server.url(data.optString("icon"));
    }

    @Override public String getMainImageUrl() {
        return server.url(data.optString("image"));
    }

    @Override public List<String> getImageUrlList() {
        return Collections.singletonList(getMainImageUrl());
    }

    @Override public String getAdLogoUrl() {
        return server.url(data.optString("logo"));
    }

    @Override public Bitmap getAdLogoBitmap() {
        return null;
    }

    @Override public View getAdMediaView() {
        return null;
    }
}
