/*
 * Shows the portrait end card through the base class. For video ads, it also paints the end
 * layout's background with a blurred copy of the cached cover image.
 */
package com.zenvero.advista.mob.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvero.advista.R;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataModel;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.util.ImageUtils;

// 竖版广告尾帧
public class RewardVideoVerticalAdView extends BaseRewardVideoAdView {
    public RewardVideoVerticalAdView(final Context context, AdLoadParams params, AdDataProxy adData, AdDataModel adDataModel, final TemplateAd templateAd) {
        super(context, params, adData, adDataModel, templateAd);
    }

    @Override
    public int getLayoutId() {
        return R.layout.reward_video_vertical_layout;
    }

    @Override
    public final void showEndCard() {
        try {
            super.showEndCard();

            // Nothing is painted without ad data or an end layout, or for image-only ads, which
            // keep the base class appearance.
            if (adData == null || endLayout == null || !adData.hasVideoMaterial()) {
                return;
            }
            Bitmap coverBitmap = adDataCache.getCoverBitmap();
            Bitmap blurredBitmap = ImageUtils.stackBlur(coverBitmap);
            Drawable drawable = new BitmapDrawable(getContext().getResources(), blurredBitmap);
            endLayout.setBackground(drawable);

        } catch (Exception e) {
            LogUtils.reportErrorAsync("RewardVideoVerticalAdView", e);
        }

    }
}
