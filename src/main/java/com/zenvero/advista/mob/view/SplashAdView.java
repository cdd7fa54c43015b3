package com.zenvero.advista.mob.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvero.advista.R;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataModel;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.AnimatorUtil;
import com.zenvero.advista.util.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * Splash-screen template. It shows image or video material, an interaction prompt and a skip
 * button, and an optional countdown closes the ad when it reaches zero.
 */
public class SplashAdView extends BaseAdView {

    public ImageView backgroundView;
    public ImageView splashImageView;
    public ImageView shadowView;
    public TextView skipView;
    public TextView interactionView;
    public LinearLayout shakeLayout;
    public ImageView shakeView;

    /**
     * Seconds left on the skip label. Constant.countdownSeconds replaces it only when that value
     * is positive, and each tick lowers it by one.
     */
    public int countdownSeconds = 5;

    /**
     * This is set only when Constant.countdownEnabled is true in bindAdContent, and destroy clears
     * it, so every use checks for null.
     */
    public TimeHandler countdownHandler;
    public SplashAdView(Context context, AdLoadParams adLoadParams, AdDataProxy adDataProxy, AdDataModel adDataModel, TemplateAd templateAd) {
        super(context, adLoadParams, adDataProxy, adDataModel, templateAd);
    }

    @Override
    public final void onResourceReady() {
        try {
            super.onResourceReady();

            if (adData.hasImageMaterial()) {
                Bitmap image = adDataCache.getImageBitmap();

                if (image != null && !image.isRecycled() && splashImageView != null && backgroundView != null && interactionView != null) {
                    try {
                        // A landscape image (wider than tall) is constrained between the parent
                        // top and the interaction view so it sits above the prompt.
                        if (image.getWidth() > image.getHeight()) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) splashImageView.getLayoutParams();
                            if (params != null) {
                                // Set bottomToTop constraint to always point to interaction_view
                                params.bottomToTop = interactionView.getId();

                                // Set topToTop constraint to parent
                                //setting 0 here means it will be pointing to the parent
                                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

                                // Apply the layout parameters
                                splashImageView.setLayoutParams(params);
                            }
                        }
                        splashImageView.setImageBitmap(image);
                        // The blurred copy fills the background behind the sharp image. If the
                        // blur returns null or a recycled bitmap, the background keeps its
                        // previous content.
                        Bitmap blurBitmap = ImageUtils.stackBlur(image);
                        if (blurBitmap != null && !blurBitmap.isRecycled()) {
                            backgroundView.setImageBitmap(blurBitmap);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (adData.hasVideoMaterial()) {
                backgroundView.setVisibility(View.VISIBLE);
                // Without a usable cover frame the background is plain black. The return only
                // skips the blur below.
                if (adDataCache.getVideoCoverBitmap() == null || adDataCache.getVideoCoverBitmap().isRecycled()) {
                    backgroundView.setBackgroundColor(Color.BLACK);
                    return;
                }
                backgroundView.setImageBitmap(ImageUtils.stackBlur(adDataCache.getVideoCoverBitmap()));
            }
        }catch (Exception ex){
            LogUtils.reportErrorAsync("SplashAdView", ex);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    @Override
    public final void setupLayout() {
        try {
            // Inflate the layout
            LayoutInflater.from(getContext()).inflate(R.layout.splash_screen_layout, this, true);

            // Initialize view references
            backgroundView = findViewById(R.id.iv_background);
            splashImageView = findViewById(R.id.iv_splash);
            shadowView = findViewById(R.id.iv_shadow);
            skipView = findViewById(R.id.tv_skip);
            interactionView = findViewById(R.id.tv_interaction);
            shakeLayout = findViewById(R.id.ll_shake);
            shakeView = findViewById(R.id.iv_shake);
            volumeView = findViewById(R.id.iv_volume);
            textureView = findViewById(R.id.video_view);

            // A shake ad gets a two-line prompt: text before the first newline at 20sp, then the
            // second line at 13sp. Any further lines are dropped, and empty configured text falls
            // back to the string resource.
            if (isShakeAd()) {
                shakeLayout.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                String text = Constant.shakeInteractionText;
                if (TextUtils.isEmpty(text)) {
                    text = getContext().getString(R.string.shake_or_click_link);
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                String[] parts = text.split("\n");
                String beginning = parts[0];
                String end = parts.length > 1 ? parts[1] : "";
                SpannableString beginningSpan = new SpannableString(beginning);
                beginningSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, beginning.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                beginningSpan.setSpan(new AbsoluteSizeSpan(20, true), 0, beginning.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(beginningSpan);
                spannableStringBuilder.append("\n");
                SpannableString endSpan = new SpannableString(end);
                endSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                endSpan.setSpan(new AbsoluteSizeSpan(13, true), 0, end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(endSpan);
                interactionView.setText(spannableStringBuilder);
                AnimatorUtil.startShake(shakeView);
            } else {
                shakeLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                String text = Constant.clickInteractionText;
                if (TextUtils.isEmpty(text)) {
                    text = getContext().getString(R.string.click_link);
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
                interactionView.setText(spannableStringBuilder);
            }

            // For video, the volume icon follows the current muted state, and black backgrounds
            // show around the video area.
            if (adData.hasVideoMaterial()) {
                volumeView.setVisibility(View.VISIBLE);
                if (muted) {
                    volumeView.setImageResource(R.drawable.volume_off_grey);
                } else {
                    volumeView.setImageResource(R.drawable.volume_on_grey);
                }
                textureView.setVisibility(VISIBLE);
                backgroundView.setBackgroundColor(Color.BLACK);

                interactionView.setBackgroundResource(R.drawable.light_grey_40_border);
                skipView.setBackgroundResource(R.drawable.light_grey_15_border);
                splashImageView.setBackgroundColor(Color.BLACK);
                initViews();
            } else {
                textureView.setVisibility(GONE);
                volumeView.setVisibility(GONE);

            }

            // Tapping skip goes through clickWithOptimization on the interaction view, passing
            // true where bindAdContent passes false.
            skipView.setOnClickListener(v -> clickWithOptimization(interactionView, true));
        }catch(Exception ex){
            LogUtils.reportErrorAsync("SplashAdView", ex);
        }

    }

    @Override
    public final void pause() {
        super.pause();
        // Pausing drops pending ticks but keeps countdownSeconds, so onShown resumes from the
        // remaining count.
        if (this.countdownHandler != null) {
            this.countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onShown() {
        super.onShown();
        // Pending ticks are cleared first so repeated onShown calls never run two countdown
        // chains. The next tick comes one second later.
        if (this.countdownHandler != null) {
            this.countdownHandler.removeCallbacksAndMessages(null);
            this.countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public final void bindAdContent() {
        try {
            // A custom click slot makes the whole view respond to interaction; otherwise only the
            // interaction view does.
            if (this.isCustomClickSlot()) {
                this.setInterActionListener(this);
            } else {
                this.setInterActionListener(interactionView);
            }
            if (Constant.countdownEnabled) {
                if (Constant.countdownSeconds > 0) {
                    this.countdownSeconds = Constant.countdownSeconds;
                }
                countdownHandler = new TimeHandler(this);
                // The first tick runs immediately so the full count appears on the skip label at
                // once.
                countdownHandler.sendEmptyMessageDelayed(1, 0);
            }

            clickWithOptimization(interactionView, false);
        }catch(Exception ex){
            LogUtils.reportErrorAsync("SplashAdView", ex);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The view is held weakly so queued messages do not keep a discarded view alive. A tick that
     * arrives after the view is collected does nothing.
     */
    public static class TimeHandler extends Handler {
        public final WeakReference<SplashAdView> viewRef;

        public TimeHandler(SplashAdView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                SplashAdView view = viewRef.get();
                if (msg.what == 1) {
                    if (view == null) {
                        return;
                    }
                    tickCountdown(view);
                }
                super.handleMessage(msg);
            }catch (Exception ex){
                LogUtils.reportErrorAsync("SplashAdView", ex);
            }
        }
    }

    /**
     * Each tick shows the current count and schedules the next one a second later. With 5 seconds
     * the label reads 5, 4, 3, 2, 1, and the sixth tick, about 5 s after the first, closes the ad.
     */
    public static void tickCountdown(SplashAdView view) {
        try {
            if (view.countdownSeconds > 0) {
                view.skipView.setText(view.getContext().getString(R.string.skip) + " " + view.countdownSeconds);
                view.countdownSeconds--;
                if (view.countdownHandler != null) {
                    view.countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else {

                // closeAd runs before destroy. destroy clears the handler, so no further ticks
                // follow.
                if (view.templateAd != null) {
                    ALog.debug("ADVISTA", "ad onTimeClosed");
                    view.templateAd.closeAd();
                }
                view.destroy();
            }
        }catch (Exception ex){
            LogUtils.reportErrorAsync("SplashAdView", ex);
        }
    }

    @Override
    public final void attachPlayer(MediaPlayer mediaPlayer) {
        try {
            this.mediaPlayer = mediaPlayer;
            this.mediaPlayer.pause();
            this.mediaPlayer.start();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("SplashAdView", e);
        }
    }

}
