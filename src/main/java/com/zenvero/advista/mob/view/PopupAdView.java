/*
 * Shows a popup ad in a full-screen or half-screen layout, chosen from the slot's screenArea. It
 * fills in image or video, texts and logo, and can run a shake prompt and a close countdown.
 * setupLayout must run first: it inflates the views and creates the TimeHandler, and bindAdContent
 * and onResourceReady both use these without checking for null. The handler's "what 1" messages
 * tick the countdown once a second until the ad closes itself. Its single "what 2" message swaps
 * the large shake prompt for a compact one two seconds after binding. pause clears pending
 * messages, onShown re-arms the countdown from where it stopped, and destroy clears the messages
 * and drops the handler.
 */
package com.zenvero.advista.mob.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.zenvero.advista.R;
import com.zenvero.advista.entity.AdsTemplate;
import com.zenvero.advista.entity.BidResponseEntity;
import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataModel;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.AdDataUtil;
import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.AnimatorUtil;
import com.zenvero.advista.util.DensityUtil;
import com.zenvero.advista.util.ImageUtils;
import com.zenvero.advista.util.image.AdImageUtil;

import java.lang.ref.WeakReference;

public class PopupAdView extends BaseAdView {
    public ImageView adImage;
    public TextView closeText;
    public ImageView backgroundImage;
    public TextView moreText;
    public TextView titleText;
    public TextView subTitleText;

    public ImageView logoImage;
    public Group shakeGroup;
    public ImageView shakeImage;
    public TextView shakeText;
    public TextView shakeDetailText;
    public ImageView smallShakeImage;
    public LinearLayout shakeLayout;
    public ConstraintLayout centerLayout;
    public ImageView halfBackgroundImage;

    /**
     * Seconds left before the ad closes itself. bindAdContent overwrites it, and tickCountdown
     * decrements it.
     */
    public int countdown = 5;
    /**
     * Created in setupLayout and set to null in destroy. tickCountdown checks it before
     * rescheduling, so ticking stops once the view is destroyed.
     */
    public TimeHandler countdownHandler;


    public PopupAdView(final Context context, final AdLoadParams params, final AdDataProxy adData, AdDataModel adDataModel, final TemplateAd templateAd) {
        super(context, params, adData, adDataModel, templateAd);
    }

    /**
     * The same isHalfScreen test decides the layout here and the behaviour in onResourceReady and
     * bindAdContent, so the two always match.
     */
    private int getLayoutId() {
        if (isHalfScreen()) {
            return R.layout.half_popup_ad_layout;
        }
        return R.layout.popup_ad_layout;
    }

    /**
     * Half-screen sizing is posted because getWidth and getHeight are still zero until the view
     * has been laid out. For video material in half-screen mode, the backdrop is a blurred copy of
     * the cover, or plain black when the cover is missing or recycled. The logo is loaded on both
     * paths.
     */
    @Override
    public final void onResourceReady() {
        try {
            super.onResourceReady();
            if (isHalfScreen()) {//半屏比例计算
                post(() -> {
                    try {
                        adjustHalfScreenDimensions();
                    } catch (Exception e) {
                        LogUtils.reportErrorAsync("PopupAdView", e);
                    }
                });
                if (!TextUtils.isEmpty(adData.getImageUrl())) {
                    loadHalfBackground();
                    centerLayout = findViewById(R.id.ct_center);
                }
                if (adData.hasVideoMaterial()) {       //视频素材处理
                    halfBackgroundImage.setVisibility(VISIBLE);
                    // A recycled bitmap cannot be drawn, so the cover is blurred only when it is
                    // present and not recycled.
                    if (adDataCache.getCoverBitmap() != null && !adDataCache.getCoverBitmap().isRecycled()) {
                        Bitmap coverBitmap = adDataCache.getCoverBitmap();
                        Bitmap blurredBitmap = ImageUtils.stackBlur(coverBitmap);
                        halfBackgroundImage.setImageBitmap(blurredBitmap);
                    } else {
                        halfBackgroundImage.setBackgroundColor(Color.BLACK);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(adData.getImageUrl())) {
                    loadBackground();
                }
            }
            loadLogo();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("PopupAdView", e);
        }
    }

    // 动态调整半屏布局尺寸
    private void adjustHalfScreenDimensions() {
        // Sizes the centre card from the measured view, so it only works after layout, which is
        // why onResourceReady posts it.
        centerLayout = findViewById(R.id.ct_center);
        // 获取当前视图宽度
        int width = getWidth();
        // 计算高度（基于组件宽度，比例为16:9）
        int expectedHeight = (width - DensityUtil.dp2px(getContext(), 74)) / 9 * 16 +
                DensityUtil.dp2px(getContext(), 80);
        // 确保高度不超过组件高度
        int height = getHeight();
        // The width minus 74dp is treated as the 9 side of a 9:16 box, plus 80dp. With 1080px
        // width, 74dp = 222px and 80dp = 240px: (858 / 9) = 95 under integer division, 95 * 16 +
        // 240 = 1760. With 2340px height and 100dp = 300px, the cap is 2040, so 1760 wins.
        int maxHeight = height - DensityUtil.dp2px(getContext(), 100);

        // 选择较小的高度值
        int finalHeight = Math.min(expectedHeight, maxHeight);
        // 设置centerLayout的高度并居中
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) centerLayout.getLayoutParams();
        params.height = finalHeight;
        // Constraining both top and bottom to the parent centres the resized card vertically.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        centerLayout.setLayoutParams(params);
    }

    /**
     * Removing every pending message before dropping the handler stops both further countdown
     * ticks and the delayed shake swap.
     */
    @Override
    public final void destroy() {
        super.destroy();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    /**
     * Exceptions are reported and swallowed, so a failure part-way can leave some views or the
     * handler unset.
     */
    @Override
    public final void setupLayout() {
        try {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(getLayoutId(), this, true);

            initializeViews();

            // 初始化计时器
            countdownHandler = new TimeHandler(this);

            setupClickListeners();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("PopupAdView", e);
        }
    }

    // 初始化所有UI组件
    private void initializeViews() {

        adImage = findViewById(R.id.iv_ad);
        backgroundImage = findViewById(R.id.iv_background);
        halfBackgroundImage = findViewById(R.id.iv_half_background);
        closeText = findViewById(R.id.tv_close);
        titleText = findViewById(R.id.tv_title);
        subTitleText = findViewById(R.id.tv_sub_title);
        logoImage = findViewById(R.id.iv_logo);
        shakeGroup = findViewById(R.id.group_shake);
        shakeImage = findViewById(R.id.iv_shake);
        shakeText = findViewById(R.id.tv_shake);
        moreText = findViewById(R.id.tv_more);
        shakeDetailText = findViewById(R.id.tv_shake_detail);
        smallShakeImage = findViewById(R.id.iv_small_shake);
        shakeLayout = findViewById(R.id.ll_shake);
        ConstraintLayout bottomLayout = findViewById(R.id.ct_bottom);

        textureView = findViewById(R.id.video_view);
        volumeView = findViewById(R.id.iv_volume);

        // 设置按钮文本
        String config = Constant.knowMoreText;
        // TextUtils.isEmpty covers both null and "", so a missing configured label falls back to
        // the bundled string resource.
        if (TextUtils.isEmpty(config)) {
            config = getContext().getString(R.string.know_more);
        }
        moreText.setText(config);

        config = Constant.shakeKnowMoreText;
        if (TextUtils.isEmpty(config)) {
            config = getContext().getString(R.string.shake_know_more);
        }
        shakeDetailText.setText(config);

        // Texts, video controls and the title are filled only when the response holds valid ads.
        // Otherwise the layout keeps its defaults.
        if (AdDataUtil.hasValidAds(adData.responseEntity)) {
            if (adData.hasVideoMaterial()) {
                textureView.setVisibility(VISIBLE);
                volumeView.setVisibility(VISIBLE);
                // The volume icon reflects the inherited muted flag at inflation time.
                if (muted) {
                    volumeView.setImageResource(R.drawable.volume_off_grey);
                } else {
                    volumeView.setImageResource(R.drawable.volume_on_grey);
                }
                // A black backdrop behind the video is applied only in full-screen mode.
                // Half-screen uses halfBackgroundImage instead, set in onResourceReady.
                if (!isHalfScreen()) {
                    adImage.setBackgroundColor(Color.BLACK);
                }
                closeText.setBackgroundResource(R.drawable.light_grey_15_border);
                initViews();
            } else {
                textureView.setVisibility(GONE);
                volumeView.setVisibility(GONE);
            }
            // An empty logo text falls back to the generic see_web string.
            if (!TextUtils.isEmpty(adData.getLogoText())) {
                titleText.setText(adData.getLogoText());
            } else {
                titleText.setText(getContext().getString(R.string.see_web));
            }

            subTitleText.setText(AdDataUtil.getTitle(adData.responseEntity));
        }
    }

    // 设置所有点击监听器
    private void setupClickListeners() {

        closeText.setOnClickListener(v -> clickWithOptimization(moreText, true));
    }

    /**
     * Only pending messages are removed. countdown keeps its value, so onShown can resume from the
     * same second.
     */
    @Override
    public final void pause() {
        super.pause();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onShown() {
        super.onShown();
        if (adData != null) {
            BidResponseEntity.SlotDataBean slotBean = AdDataUtil.getSlotDataBean(adData.responseEntity);
            // countdown >= 0 also holds at zero, so a view shown again with no seconds left closes
            // on the next tick one second later.
            if (slotBean != null && slotBean.showCountdown && countdown >= 0) {// 重新显示时继续倒计时
                if (countdownHandler != null) {
                    countdownHandler.removeCallbacksAndMessages(null);
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }

    @Override
    public final void bindAdContent() {
        try {
            if (!isHalfScreen()) {
                // The click target depends on the mode. For custom-click slots it is the whole
                // view in full-screen mode or the centre card in half-screen mode. For other slots
                // it is the "more" button in both modes.
                if (isCustomClickSlot()) {
                    setInterActionListener(this);
                } else {
                    setInterActionListener(moreText);
                }
            } else {
                if (isCustomClickSlot()) {
                    centerLayout = findViewById(R.id.ct_center);
                    setInterActionListener(centerLayout);
                } else {
                    setInterActionListener(moreText);
                }
            }

            final BidResponseEntity.SlotDataBean bean = AdDataUtil.getSlotDataBean(adData.responseEntity);
            final boolean enable = bean != null && bean.showCountdown;
            if (enable) {
                final BidResponseEntity.SlotDataBean bean2 = AdDataUtil.getSlotDataBean(adData.responseEntity);
                // A slot value of 0 falls back to Constant.defaultCountdown. With 5 seconds, the
                // immediate tick shows "5 | close", later ticks show 4 down to 1, and the tick
                // about 5 seconds after binding sees 0 and closes the ad.
                countdown = (null != bean2) ? bean2.countdownSeconds : DEFAULT_VALUE;
                countdown = (countdown == 0) ? Constant.defaultCountdown : countdown;
                countdownHandler.sendEmptyMessageDelayed(1, 0);
            } else {
                // Zero seconds, together with showCountdown being false, keeps onShown from
                // starting any ticks.
                countdown = 0;
            }

            final boolean isShakeAd = isShakeAd();
            if (isShakeAd) {
                shakeGroup.setVisibility(VISIBLE);
                AnimatorUtil.startShake(shakeImage);

                // Schedules the switch to the compact shake prompt two seconds after the large one
                // starts animating.
                countdownHandler.sendEmptyMessageDelayed(2, 2000);
            } else {
                shakeGroup.setVisibility(GONE);
            }
            clickWithOptimization(moreText, false);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("PopupAdView", e);
        }
    }

    /**
     * A missing response or slot bean leaves screenArea at 0, which is then compared with
     * HALF_SCREEN. A null adData counts as half-screen.
     */
    public final boolean isHalfScreen() {
        if (adData != null) {
            int screenArea = 0;
            BidResponseEntity responseEntity = adData.responseEntity;
            if (responseEntity != null) {
                BidResponseEntity.SlotDataBean bean = AdDataUtil.getSlotDataBean(responseEntity);
                if (bean != null) {
                    screenArea = bean.screenArea;
                }
            }
            return screenArea == AdsTemplate.ScreenArea.HALF_SCREEN.getValue();
        }
        return true;
    }

    /**
     * Posted so that adImage has its size before the matrix placement. It does nothing when the
     * cached image is missing or recycled.
     */
    public final void loadBackground() {
        post(() -> {
            try {
                if (adDataCache.getImageBitmap() == null || adDataCache.getImageBitmap().isRecycled()) {
                    return;
                }

                AdImageUtil.showMatrixImage(adDataCache.getImageBitmap(), adImage, backgroundImage);
            } catch (Exception e) {
                LogUtils.reportErrorAsync("PopupAdView", e);
            }
        });
    }

    /**
     * Same guard as loadBackground, but it uses the scaled variant and the half-screen backdrop
     * view.
     */
    public final void loadHalfBackground() {
        post(() -> {
            try {
                if (adDataCache.getImageBitmap() == null || adDataCache.getImageBitmap().isRecycled()) {
                    return;
                }

                AdImageUtil.showScaledImage(adDataCache.getImageBitmap(), adImage, halfBackgroundImage);
            } catch (Exception e) {
                LogUtils.reportErrorAsync("PopupAdView", e);
            }
        });
    }

    public final void loadLogo() {
        try {
            if (logoImage == null) {
                return;
            }

            // The no_title placeholder is shown both when there is no logo URL and when the cached
            // logo bitmap is unusable.
            if (!TextUtils.isEmpty(adData.getLogoImageUrl())) {//logo
                if (adDataCache.getLogoBitmap() != null && !adDataCache.getLogoBitmap().isRecycled()) {
                    logoImage.setImageBitmap(adDataCache.getLogoBitmap());
                } else {
                    logoImage.setImageResource(R.drawable.no_title);
                }
            } else {
                logoImage.setImageResource(R.drawable.no_title);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("PopupAdView", e);
        }
    }

    /**
     * 处理倒计时计时
     */
    public static void tickCountdown(final PopupAdView ad) {
        try {
            // Each tick while seconds remain updates the label to "N | close", decrements, and
            // schedules the next tick in one second. A tick that finds 0 closes the ad through
            // templateAd, if present, and then destroys the view.
            if (ad.countdown > 0) {
                ad.closeText.setText(ad.countdown + " | " + ad.getContext().getString(R.string.close));
                ad.countdown--;
                if (ad.countdownHandler != null) {
                    ad.countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
                return;
            }

            if (null != ad.templateAd) {
                ALog.debug("ADVISTA", "ad onTimeClosed");
                ad.templateAd.closeAd();
            }
            ad.destroy();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("PopupAdView", e);
        }
    }

    @Override
    public final void attachPlayer(MediaPlayer mediaPlayer) {
        try {
            this.mediaPlayer = mediaPlayer;
            this.mediaPlayer.pause();
            this.mediaPlayer.start();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("PopupAdView", e);
        }
    }

    /**
     * Used as the countdown when no slot bean is found. Because it is 0, bindAdContent then
     * replaces it with Constant.defaultCountdown.
     */
    public static final int DEFAULT_VALUE = 0;

    // 静态内部类处理计时
    public static class TimeHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a discarded view alive. The no-argument
         * Handler constructor binds to the looper of the thread that runs setupLayout.
         */
        public final WeakReference<PopupAdView> viewRef;

        public TimeHandler(PopupAdView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Messages that arrive after the view has been garbage-collected are dropped. Other "what"
         * values are ignored.
         */
        @Override
        public final void handleMessage(final Message msg) {
            try {
                final PopupAdView ad = viewRef.get();
                if (null != ad) {
                    switch (msg.what) {
                        case 1:
                            tickCountdown(ad);
                            break;
                        case 2:
                            showSmallShake(ad);
                            break;
                    }
                    super.handleMessage(msg);
                }
            } catch (Exception e) {
                LogUtils.reportErrorAsync("PopupAdView", e);
            }
        }

        /**
         * Hides the large shake icon and text, shows the compact shake row and starts its
         * animation.
         */
        private void showSmallShake(final PopupAdView ad) {
            try {
                ad.shakeImage.setVisibility(View.GONE);
                ad.shakeText.setVisibility(View.GONE);

                ad.shakeLayout.setVisibility(View.VISIBLE);
                AnimatorUtil.startShake(ad.smallShakeImage);
            } catch (Exception e) {
                LogUtils.reportErrorAsync("PopupAdView", e);
            }
        }
    }

}
