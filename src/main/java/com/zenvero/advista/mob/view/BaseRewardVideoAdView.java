package com.zenvero.advista.mob.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvero.advista.R;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataModel;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.AdDataUtil;
import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.sdk.AdLoadParams;

/**
 * 激励视频广告视图：奖励倒计时、视频播放结束后的尾帧、提前关闭时的挽留弹窗
 */
public abstract class BaseRewardVideoAdView extends BaseAdView {
    public ImageView adImage;
    public ViewGroup endLayout;
    public ImageView adsLogoImage;
    public TextView rewardStatusText;
    public ImageView rewardSuccessView;
    public ImageView rewardSuccessEffectView;
    public TextView closeText;
    public ImageView logoImage;
    public TextView titleText;
    public TextView moreText;

    // 距离获得奖励的剩余秒数
    public int remaining;
    public boolean rewarded;
    public boolean videoEnded;
    public Handler rewardHandler;
    public RewardDialog rewardDialog;
    public ViewHolder holder;

    public BaseRewardVideoAdView(Context context, AdLoadParams params, AdDataProxy adData, AdDataModel adDataModel,
                                 TemplateAd templateAd) {
        super(context, params, adData, adDataModel, templateAd);
    }

    public abstract int getLayoutId();

    @Override
    public void setupLayout() {
        try {
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
            adImage = findViewById(R.id.iv_ad);
            textureView = findViewById(R.id.video_view);
            volumeView = findViewById(R.id.iv_volume);
            endLayout = findViewById(R.id.cl_end);
            adsLogoImage = findViewById(R.id.iv_ads_logo);
            rewardStatusText = findViewById(R.id.tv_reward_status);
            rewardSuccessView = findViewById(R.id.iv_reward_success);
            rewardSuccessEffectView = findViewById(R.id.iv_reward_effect);
            closeText = findViewById(R.id.tv_close);
            logoImage = findViewById(R.id.iv_logo);
            titleText = findViewById(R.id.tv_title);
            moreText = findViewById(R.id.tv_more);

            // Only video material gets the player views and initViews(). Otherwise the static
            // image stays visible.
            if (adData.hasVideoMaterial()) {
                textureView.setVisibility(VISIBLE);
                volumeView.setVisibility(VISIBLE);
                volumeView.setImageResource(muted ? R.drawable.volume_off_grey : R.drawable.volume_on_grey);
                adImage.setVisibility(GONE);
                initViews();
            } else {
                textureView.setVisibility(GONE);
                volumeView.setVisibility(GONE);
            }
            titleText.setText(TextUtils.isEmpty(adData.getLogoText()) ? getContext().getString(R.string.see_web) : adData.getLogoText());
            // Exceptions are reported and swallowed, so views found before a failure stay set
            // while later ones may be null.
            closeText.setOnClickListener(v -> onCloseClick());
        } catch (Exception e) {
            LogUtils.reportErrorAsync("BaseRewardVideoAdView", e);
        }
    }

    @Override
    public void onResourceReady() {
        super.onResourceReady();
        try {
            // Recycled bitmaps are skipped because drawing one throws.
            Bitmap image = adDataCache != null ? adDataCache.getImageBitmap() : null;
            if (image != null && !image.isRecycled() && adImage != null) {
                adImage.setImageBitmap(image);
            }
            Bitmap logo = adDataCache != null ? adDataCache.getLogoBitmap() : null;
            if (logo != null && !logo.isRecycled() && logoImage != null) {
                logoImage.setImageBitmap(logo);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("BaseRewardVideoAdView", e);
        }
    }

    @Override
    public void bindAdContent() {
        try {
            // In a custom click slot, the whole view takes clicks. Otherwise only the "more"
            // button does.
            setInterActionListener(isCustomClickSlot() ? this : moreText);
            holder = new ViewHolder();
            holder.adView = this;
            // Rounds the countdown up, so 14.2 s becomes 15 ticks. The first tick is posted to the
            // main looper rather than run inline.
            remaining = (int) Math.ceil(getRewardCountDownTime());
            rewardHandler = new Handler(Looper.getMainLooper());
            rewardHandler.post(this::tickReward);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("BaseRewardVideoAdView", e);
        }
    }

    /**
     * 每秒更新一次奖励倒计时，弹窗展示或暂停时不计时
     */
    public final void tickReward() {
        // The loop stops for good once the reward is granted, the view is destroyed, or destroy()
        // has nulled the handler.
        if (rewarded || isDestroyed || rewardHandler == null) {
            return;
        }
        // While paused, the tick still reschedules every second but neither shows nor decrements
        // the count. Time spent inactive or with the retain dialog open therefore does not count.
        boolean paused = !isActive || (rewardDialog != null && rewardDialog.isShowing());
        if (!paused) {
            // The reward fires on the tick after "1" is shown. Starting at 15, that tick comes
            // about 15 s after the first one, and verifyReward is called once.
            if (remaining <= 0) {
                rewarded = true;
                ALog.debug("ADVISTA", "reward time reached");
                if (templateAd != null) {
                    templateAd.verifyReward();
                }
                return;
            }
            rewardStatusText.setText(getContext().getString(R.string.reward_remaining, remaining));
            remaining--;
        }
        rewardHandler.postDelayed(this::tickReward, 1000);
    }

    /**
     * 关闭按钮：未获得奖励时弹出挽留弹窗，否则关闭广告
     */
    public final void onCloseClick() {
        // Before the reward, closing pauses playback and opens the retain dialog with the current
        // remaining count. After the reward, it closes the ad directly. Each click creates a new
        // dialog and replaces the reference.
        if (rewarded) {
            if (templateAd != null) {
                templateAd.closeAd();
            }
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        rewardDialog = new RewardDialog(getContext(), remaining, holder);
        rewardDialog.show();
    }

    /**
     * The videoEnded flag limits notifyVideoPlayEnd and the end card to once per view, even if
     * this is called again.
     */
    @Override
    public void attachPlayer(MediaPlayer player) {
        super.attachPlayer(player);
        if (videoEnded) {
            return;
        }
        videoEnded = true;
        if (templateAd != null) {
            templateAd.notifyVideoPlayEnd();
        }
        showEndCard();
    }

    /**
     * 展示尾帧
     */
    public void showEndCard() {
        try {
            endLayout.setVisibility(VISIBLE);
            adsLogoImage.setVisibility(VISIBLE);
            moreText.setVisibility(VISIBLE);
            // Keeps the title already shown when the response has no title.
            titleText.setText(TextUtils.isEmpty(AdDataUtil.getTitle(adData.responseEntity))
                    ? titleText.getText() : AdDataUtil.getTitle(adData.responseEntity));
        } catch (Exception e) {
            LogUtils.reportErrorAsync("BaseRewardVideoAdView", e);
        }
    }

    @Override
    public void destroy() {
        // Clears pending ticks and nulls the handler before super.destroy(), so no queued
        // tickReward touches views afterwards.
        if (rewardHandler != null) {
            rewardHandler.removeCallbacksAndMessages(null);
            rewardHandler = null;
        }
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
        super.destroy();
    }

    public static class ViewHolder {
        public BaseRewardVideoAdView adView;
    }
}
