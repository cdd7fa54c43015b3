package com.zenvero.advista.mob.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvero.advista.R;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataModel;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.AdDataUtil;
import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.AnimatorUtil;
import com.zenvero.advista.util.DensityUtil;

/**
 * 信息流模板广告视图
 */
public class FeedsAdView extends BaseAdView {
    public ImageView adImage;
    public ImageView logoImage;
    public TextView titleText;
    public TextView moreText;
    public LinearLayout shakeLayout;
    public ImageView shakeView;
    public int widthDp;
    public int heightDp;

    public FeedsAdView(Activity activity, AdLoadParams params, AdDataProxy adData, AdDataModel adDataModel,
                       int widthDp, int heightDp, TemplateAd templateAd) {
        super(activity, params, adData, adDataModel, templateAd);
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    @Override
    public void setupLayout() {
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.advista_feeds_layout, this, true);
            adImage = findViewById(R.id.iv_ad);
            textureView = findViewById(R.id.video_view);
            volumeView = findViewById(R.id.iv_volume);
            logoImage = findViewById(R.id.iv_logo);
            titleText = findViewById(R.id.tv_title);
            moreText = findViewById(R.id.tv_more);
            shakeLayout = findViewById(R.id.ll_shake);
            shakeView = findViewById(R.id.iv_shake);

            String title = AdDataUtil.getTitle(adData.responseEntity);
            // An empty title falls back to the see_web string. An empty CTA falls back to
            // know_more.
            titleText.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.see_web) : title);
            String cta = Constant.ctaText;
            moreText.setText(TextUtils.isEmpty(cta) ? getContext().getString(R.string.know_more) : cta);
            // Video material shows the player and volume views and hides the static image. Image
            // material hides both player views.
            if (adData.hasVideoMaterial()) {
                textureView.setVisibility(VISIBLE);
                volumeView.setVisibility(VISIBLE);
                volumeView.setImageResource(muted ? R.drawable.feeds_volume_off : R.drawable.feeds_volume_on);
                adImage.setVisibility(GONE);
                initViews();
            } else {
                textureView.setVisibility(GONE);
                volumeView.setVisibility(GONE);
            }
            // The shake prompt and its animation are shown only for shake ads. Otherwise the
            // layout is gone.
            if (isShakeAd()) {
                shakeLayout.setVisibility(VISIBLE);
                AnimatorUtil.startShake(shakeView);
            } else {
                shakeLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("FeedsAdView", e);
        }
    }

    @Override
    public void onResourceReady() {
        super.onResourceReady();
        try {
            Bitmap image = adDataCache != null ? adDataCache.getImageBitmap() : null;
            // A recycled bitmap is skipped, leaving the image view unchanged.
            if (image != null && !image.isRecycled()) {
                adImage.setImageBitmap(image);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("FeedsAdView", e);
        }
    }

    /**
     * Applies the requested size in dp. A zero or negative dimension keeps the existing layout
     * value. Without any layout params, the default is MATCH_PARENT width and WRAP_CONTENT height.
     */
    @Override
    public void bindAdContent() {
        try {
            // 尺寸在 super() 之后才可用，这里设置
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (widthDp > 0) {
                params.width = DensityUtil.dp2px(getContext(), widthDp);
            }
            if (heightDp > 0) {
                params.height = DensityUtil.dp2px(getContext(), heightDp);
            }
            setLayoutParams(params);
            // In a custom click slot, the whole view takes clicks. Otherwise only the "more"
            // button does.
            setInterActionListener(isCustomClickSlot() ? this : moreText);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("FeedsAdView", e);
        }
    }
}
