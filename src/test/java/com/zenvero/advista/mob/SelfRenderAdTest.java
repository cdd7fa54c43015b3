package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zenvero.advista.mob.ad.self.NativeAdEventListener;
import com.zenvero.advista.mob.ad.self.NativeAdListener;
import com.zenvero.advista.mob.ad.self.NativeFeedsData;
import com.zenvero.advista.sdk.AdvistaSdk;
import com.zenvero.advista.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelfRenderAdTest extends AdvistaAdTest {

    private NativeFeedsData data;

    private void load(String sposId) throws Exception {
        AdvistaSdk.getInstance().loadSelfRenderNativeAd(activity, params(sposId), new NativeAdListener() {
            @Override
            public void onNativeFeedAdLoaded(NativeFeedsData nativeFeedsData) {
                data = nativeFeedsData;
                events.add("loaded");
            }

            @Override
            public void onLoadError(int code, String msg) {
                events.add("loadError:" + code);
            }
        });
        await("self-render load", () -> !events.isEmpty());
    }

    @Test
    public void nativeDataIsRegisteredForExposureAndClicks() throws Exception {
        load("self-render-1");
        assertEquals("今日推荐：轻薄笔记本", data.getTitle());
        assertEquals("新客立减300元", data.getDesc());
        assertEquals("查看详情", data.getCtaText());
        assertEquals(700, data.getECPM());
        assertEquals(640, data.getMainImageWidth());
        assertTrue(data.getImageUrl().contains("/advista/image.png"));
        assertEquals(NativeFeedsData.MATERIAL_TYPE_IMAGE, data.getMaterialType());
        assertNull(data.getNmApAdVideo());
        assertNotNull(data.getAdsLogoBitmap());

        FrameLayout container = new FrameLayout(activity);
        Button cta = new Button(activity);
        container.addView(cta);
        activity.setContentView(container);
        data.registerSelfRenderViews(activity, container, new ArrayList<>(Collections.singletonList(cta)),
                new NativeAdEventListener() {
                    @Override
                    public void onAdClicked() {
                        events.add("clicked");
                    }

                    @Override
                    public void onAdExposure() {
                        events.add("exposure");
                    }

                    @Override
                    public void onAdExposureFailed(int code, String msg) {
                        events.add("exposureFailed:" + code);
                    }
                });
        advance(1000);
        assertTrue(events.contains("exposure"));
        cta.performClick();
        assertTrue(events.contains("clicked"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        await("trackers", () -> trackerCalls("imp") == 1 && trackerCalls("click") == 1);
    }

    @Test
    public void aVideoAdComesWithAPlayerOfTheVideoUrl() throws Exception {
        load("self-render-video");
        assertEquals(NativeFeedsData.MATERIAL_TYPE_VIDEO, data.getMaterialType());
        assertTrue(data.getVideoUrl().contains("/advista/video.mp4"));
        assertEquals(data.getVideoUrl(), data.getNmApAdVideo().videoUrl);
    }

    @Test
    public void aTemplateSlotIsRefused70007() throws Exception {
        load("feeds-1");
        assertEquals("[loadError:70007]", events.toString());
    }

    @Test
    public void theTitleIsTheAdsTitleNotItsMaterialId() throws Exception {
        load("self-render-video");
        assertEquals("热门手游 首充双倍", data.getTitle());
    }
}
