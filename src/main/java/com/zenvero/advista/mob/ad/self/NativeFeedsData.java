/*
 * Presents one loaded self-rendered ad to a caller that builds its own feed view. The getters read
 * title, description, images, price, URLs and material type from the AdDataProxy and its response
 * entity. A null dataProxy serves as the destroyed flag: each guarded getter then logs an error
 * and returns an empty string, zero, null or the image type. registerSelfRenderViews passes the
 * caller's views, with the shake size set beforehand, to a new SelfRenderView on the SelfRenderAd
 * and starts exposure polling, unless the load has outlived its time budget.
 */
package com.zenvero.advista.mob.ad.self;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.zenvero.advista.R;
import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.entity.ErrorMsg;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.AdDataUtil;
import com.zenvero.advista.ut.Constant;

import java.util.ArrayList;
import java.util.Random;

public class NativeFeedsData {

    /**
     * Values returned by getMaterialType.
     */
    public static final int MATERIAL_TYPE_IMAGE = 0;
    public static final int MATERIAL_TYPE_VIDEO = 1;

    public Activity activity;
    public final NMPlayerView nmPlayerView;
    public AdDataProxy dataProxy;
    public SelfRenderAd renderAd;
    /**
     * -1 until the caller sets them; they are copied into SelfRenderView only when
     * registerSelfRenderViews runs, so set them first.
     */
    public int shakeWidth = -1;
    public int shakeHeight = -1;

    public NativeFeedsData(Activity activity, SelfRenderAd renderAd, AdDataProxy proxy, NMPlayerView nmPlayerView) {
        this.activity = activity;
        this.renderAd = renderAd;
        this.dataProxy = proxy;
        this.nmPlayerView = nmPlayerView;
    }

    public void destroy() {
        // Clearing the proxy makes every guarded getter return its default from now on.
        if (dataProxy != null) {
            dataProxy = null;
        }

        // The player is destroyed but the final field keeps it; getNmApAdVideo returns null
        // afterwards because the proxy is gone.
        if (nmPlayerView != null) {
            nmPlayerView.destroy();
        }
        activity = null;
        renderAd = null;
    }

    public Bitmap getAdsLogoBitmap() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getAdsLogoBitmap error,nativeFeedsData has destroyed");
            return null;
        }
        if (activity == null) {
            return null;
        }
        // The bundled logo drawable is drawn onto a new ARGB_8888 bitmap at its intrinsic size.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.ads_logo_light);
        if (drawable == null) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        drawable.draw(c);
        return bitmap;
    }

    public String getCtaText() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getCta error,nativeFeedsData has destroyed");
            return "";
        }
        // A non-empty global Constant.ctaText takes precedence over the localized string resource.
        String ctaText = Constant.ctaText;
        if (TextUtils.isEmpty(ctaText)) {
            return dataProxy.context.getString(R.string.know_more);
        }
        return ctaText;
    }

    public String getDesc() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getDesc error,nativeFeedsData has destroyed");
            return "";
        }
        // Returns the material's description unchanged; an empty string comes back only when there
        // is no material bean.
        BidResponseEntity.AdsBean.MaterialBean materialBean = AdDataUtil.getMaterialBean(dataProxy.responseEntity);
        if (materialBean != null) {
            return materialBean.description;
        }
        return "";
    }

    public int getECPM() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getECPM error,nativeFeedsData has destroyed");
            return 0;
        }
        return dataProxy.getPrice();
    }

    public String getIconUrl() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getIconUrl error,nativeFeedsData has destroyed");
            return "";
        }
        return dataProxy.getLogoImageUrl();
    }

    public String getImageUrl() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getImageUrl error,nativeFeedsData has destroyed");
            return "";
        }
        return dataProxy.getImageUrl();
    }

    public String getLogoBitmap() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getLogoBitmap error,nativeFeedsData has destroyed");
            return "";
        }
        // Returns the logo image URL, the same value getIconUrl gives.
        return dataProxy.getLogoImageUrl();

    }

    public int getMainImageHeight() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getMainImageHeight error,nativeFeedsData has destroyed");
            return 0;
        }
        BidResponseEntity.AdsBean.MaterialBean materialBean = AdDataUtil.getMaterialBean(dataProxy.responseEntity);
        // Uses the first image's height; 0 when there is no material or image list.
        if (materialBean != null && materialBean.images != null && !materialBean.images.isEmpty()) {
            return materialBean.images.get(0).height;
        }
        return 0;
    }

    public int getMainImageWidth() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getMainImageWidth error,nativeFeedsData has destroyed");
            return 0;
        }
        BidResponseEntity.AdsBean.MaterialBean materialBean = AdDataUtil.getMaterialBean(dataProxy.responseEntity);
        // Uses the first image's width; 0 when there is no material or image list.
        if (materialBean != null && materialBean.images != null && !materialBean.images.isEmpty()) {
            return materialBean.images.get(0).width;
        }
        return 0;
    }

    public int getMaterialType() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getMaterialType error,nativeFeedsData has destroyed");
            return MATERIAL_TYPE_IMAGE;
        }
        // Video is reported whenever the proxy has video material; otherwise, and after destroy,
        // the image type.
        if (dataProxy.hasVideoMaterial()) {
            return MATERIAL_TYPE_VIDEO;
        }
        return MATERIAL_TYPE_IMAGE;
    }

    public NMPlayerView getNmApAdVideo() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getNMPlayerView error,nativeFeedsData has destroyed");
            return null;
        }
        return nmPlayerView;
    }

    public String getRequestId() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getRequestId error,nativeFeedsData has destroyed");
            return "";
        }
        return dataProxy.getBidId();
    }

    public String getTitle() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getTitle error,nativeFeedsData has destroyed");
            return "";
        }
        String title = AdDataUtil.getTitle(dataProxy.responseEntity);
        // With no title, one entry is chosen at random from a string array; a new Random is made
        // on each call, so repeated calls can return different titles, and the array must not be
        // empty because nextInt(0) throws.
        if (TextUtils.isEmpty(title)) {
            String[] nameArray = dataProxy.context.getResources().getStringArray(R.array.ad_title_lost);
            Random random = new Random();
            int index = random.nextInt(nameArray.length);
            return nameArray[index];
        }
        return title;
    }

    public String getVideoUrl() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "getVideoUrl error,nativeFeedsData has destroyed");
            return "";
        }
        return dataProxy.getVideoUrl();
    }

    public boolean isReady() {
        return true;
    }

    public void registerSelfRenderViews(final Activity activity, final View feedsAdView, final ArrayList<View> ctaViewList, final NativeAdEventListener adEventListener) {
        if (renderAd == null) {
            return;
        }
        if (feedsAdView == null || ctaViewList == null || ctaViewList.isEmpty()) {
            ALog.debug("ADVISTA", "feedsAdView registerSelfRenderViews error");
            return;
        }
        // For example, loaded at 1000 ms with a 3000 ms budget and called at 4500 ms, 3500 > 3000,
        // so error 70002 goes to the load listener and no views are registered; a call exactly at
        // the budget still registers.
        if (System.currentTimeMillis() - renderAd.loadTimeMillis > renderAd.budgetTimeMillis) {
            int code = 70002;
            renderAd.loadListener.onLoadError(code, ErrorMsg.codeToMessages.get(code));
            return;
        }
        // The event listener is set first so it is in place when the view is built and exposure
        // polling starts.
        renderAd.adEventListener = adEventListener;
        renderAd.renderView = new SelfRenderView(feedsAdView, ctaViewList, renderAd.adData, shakeWidth, shakeHeight, renderAd.loadParams, renderAd);
        renderAd.pollExposure();
    }

    public void setShakeHeight(int height) {
        shakeHeight = height;
    }

    public void setShakeWidth(int width) {
        shakeWidth = width;
    }

    public boolean supportShake() {
        if (dataProxy == null) {
            ALog.error("ADVISTA", "supportShake error,nativeFeedsData has destroyed");
            return false;
        }
        BidResponseEntity.SlotDataBean slotDataBean = AdDataUtil.getSlotDataBean(dataProxy.responseEntity);
        // With no slot data the shake type falls back to 0 before the comparison.
        int shakeType = slotDataBean != null ? slotDataBean.shakeType : 0;
        return shakeType == AdsTemplate.ShakeType.SHAKE.getValue();
    }

}
