/*
 * Shows a native ad as a timed reward video in a full-screen activity. The ad and its reward
 * settings come from a static listener set before launch. onCreate sets the orientation, hides the
 * system bars and inflates the layout. It then binds the ad's self-rendered material into views,
 * registers the clickable views with the ad, and starts a one-second countdown on a Handler. The
 * countdown reveals the reward tips and the skip button at configured times. At zero it shows the
 * close button, fires onVideoComplete and grants the reward. The reward is granted at most once,
 * through a click after the click threshold or at countdown end. Each exit path reports to the
 * listener and then finishes.
 */
package com.fl.saas.base.inner.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativeMaterial;
import com.fl.saas.api.mixNative.NativePrepareInfo;
import com.fl.saas.base.widget.YdCommonDialog;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.Check;
import com.fl.saas.common.util.ImageLoader;
import com.fl.saas.common.util.ViewHelper;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.s2s.R;

/**
 * 负责激励视频的展示
 */

public class YdInnerRewardVideoActivity extends Activity implements View.OnClickListener {

    private LinearLayout mRewardTipsView;
    private TextView mSkipTextView;
    private TextView mDurationCountdownTextView;
    /**
     * Drives the one-second countdown ticks; onDestroy clears its queue.
     */
    private Handler mDurationCountdownHandler = new Handler();
    private ImageView mCloseImageView;
    /**
     * Static so a caller can hand it over before the activity starts; it is the only source of the
     * ad and its settings, and it receives every event.
     */
    private static InnerRewardVideoListener rewardVideoListener;
    private AdSource mAdSource;
    /**
     * Total countdown length, rd_countdown times 1000.
     */
    private int rewardTimeMillis;
    /**
     * Elapsed countdown milliseconds, advanced by 1000 per tick only while the activity is
     * resumed.
     */
    private int curPosition;
    private NativeAd mNativeAd;
    private NativeAdView nativeAdView;
    private RelativeLayout mSelfRender;
    private TextView tv_has_reward;

    private YdCommonDialog skipDialog;

    /**
     * Set once the reward is granted; it changes the skip behaviour and the countdown text.
     */
    private boolean hasReward;
    /**
     * Once true, a click on the ad grants the reward through jump().
     */
    private boolean canClickReward;//到达点击页面触发条件
    /**
     * While false, ticks keep rescheduling without advancing curPosition.
     */
    private boolean mIsResume = false;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // A value of 0 or a missing extra gives portrait; any other value gives landscape.
            int draw_type = getIntent().getIntExtra("draw_type", 0);
            if (draw_type == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            // Runs before setContentView, because requestWindowFeature is only accepted before
            // content is added.
            hideActionStatusBar();
            hideBottomStatusBar();
        } catch (Exception e) {
            e.printStackTrace();
            // finish() does not stop onCreate, so the layout and data setup below still run.
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yd_activity_reward_video);
        initViews();
        initData();
    }

    /**
     * 全屏显示
     */
    private void hideActionStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void hideBottomStatusBar() {
        View decorView = getWindow().getDecorView();
        // With IMMERSIVE_STICKY the bars reappear briefly on a swipe and then hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void initViews() {
        try {
            tv_has_reward = findViewById(R.id.tv_has_reward);

            nativeAdView = findViewById(R.id.na_root);
            mSelfRender = findViewById(R.id.rl_self_render);
            mRewardTipsView = findViewById(R.id.ll_yd__reward_video_tips);
            mCloseImageView = findViewById(R.id.iv_yd__reward_video_close);
            mSkipTextView = findViewById(R.id.tv_yd_reward_video_skip);
            mDurationCountdownTextView = findViewById(R.id.tv_yd__reward_video_duration_countdown);
            mSkipTextView.setOnClickListener(this);
            mCloseImageView.setOnClickListener(this);
            mRewardTipsView.setOnClickListener(this);
            // Tips, close and skip start hidden; the countdown reveals them as thresholds pass.
            mRewardTipsView.setVisibility(View.GONE);
            mCloseImageView.setVisibility(View.GONE);
            mSkipTextView.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initData() {
        try {
            // Without a listener the method falls through to finish().
            if (null != rewardVideoListener) {
                mAdSource = rewardVideoListener.getRewardVideoAdSource();
                mNativeAd = rewardVideoListener.getRewardVideoNativeAd();
                // Both values are needed, because rendering and every countdown rule read them.
                if (mAdSource == null || mNativeAd == null) {
                    finish();
                    return;
                }
                // Ad events route back into the activity: clicks go to jump(), an impression
                // reports onShow, and failure or close report to the listener and then finish.
                mNativeAd.setNativeEventListener(new NativeEventListener() {
                    @Override
                    public void onAdClicked(NativeAdView adView) {
                        jump();
                    }

                    @Override
                    public void onAdImpressed(NativeAdView adView) {
                        if (rewardVideoListener != null) {
                            rewardVideoListener.onShow();
                        }
                    }

                    @Override
                    public void onAdFailed(NativeAdView adView, YdError error) {
                        if (rewardVideoListener != null) {
                            rewardVideoListener.onError(error);
                        }
                        finish();
                    }

                    @Override
                    public void onAdVideoStart(NativeAdView adView) {
                    }

                    @Override
                    public void onAdVideoProgress(NativeAdView adView, long progress) {
                    }

                    @Override
                    public void onAdVideoEnd(NativeAdView adView) {
                    }

                    @Override
                    public void onAdClose(NativeAdView adView) {
                        if (rewardVideoListener != null) {
                            rewardVideoListener.onClose();
                        }
                        finish();
                    }
                });

                // For example, rd_countdown 15 gives 15000.
                rewardTimeMillis = mAdSource.rd_countdown * 1000;
                ImageView logo = findViewById(R.id.iv_yd_reward_video_adinfo_logo);
                TextView adTitle = findViewById(R.id.tv_yd_reward_video_adinfo_title);
                TextView adDesc = findViewById(R.id.tv_yd_reward_video_adinfo_desc);
                TextView adButton = findViewById(R.id.tv_yd_reward_video_adinfo_button);
                ImageView adSource = findViewById(R.id.iv_yd_reward_video_adinfo_source);
                FrameLayout adMediaLayout = findViewById(R.id.fl_media);
                ImageView adMedia = findViewById(R.id.iv_media);

                // Only non-express ads with material are rendered; anything else reports error
                // 20410 and reaches the finish() below.
                if (mNativeAd.getAdMaterial() != null && !mNativeAd.isNativeExpress()) {
                    //默认实现
                    mNativeAd.renderAdContainer(nativeAdView, mSelfRender);
                    NativeMaterial nativeMaterial = mNativeAd.getAdMaterial();
                    adTitle.setText(nativeMaterial.getTitle());
                    adDesc.setText(nativeMaterial.getDescription());
                    String cta = nativeMaterial.getCallToAction();
                    // An empty call-to-action falls back to a fixed label.
                    cta = TextUtils.isEmpty(cta) ? "查看详情" : cta;
                    adButton.setText(cta);
                    if (!TextUtils.isEmpty(nativeMaterial.getIconUrl())) {
                        ImageLoader.loadImage(nativeMaterial.getIconUrl(), logo);
                    } else {
                        logo.setVisibility(View.GONE);
                    }
                    // A media view takes priority over images; removeParent detaches it from any
                    // earlier container before it is added here.
                    if (nativeMaterial.getAdMediaView() != null) {
                        adMedia.setVisibility(View.GONE);
                        adMediaLayout.setVisibility(View.VISIBLE);
                        View adMediaView = nativeMaterial.getAdMediaView();
                        ViewHelper.removeParent(adMediaView);
                        adMediaLayout.addView(adMediaView,
                                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        adMediaLayout.setVisibility(View.GONE);
                        adMedia.setVisibility(View.VISIBLE);
                        String url;
                        if (!TextUtils.isEmpty(nativeMaterial.getMainImageUrl())) {
                            url = nativeMaterial.getMainImageUrl();
                            ImageLoader.loadImage(url, adMedia);
                        } else {
                            // Falls back to the first non-null entry of the image list; if there
                            // is none, adMedia stays visible but empty.
                            url = Check.findFirstNonNull(nativeMaterial.getImageUrlList());
                            if (!TextUtils.isEmpty(url)) {
                                ImageLoader.loadImage(url, adMedia);
                            }
                        }
                    }
                    // A bitmap logo is preferred over a logo URL.
                    if (nativeMaterial.getAdLogoBitmap() != null) {
                        adSource.setImageBitmap(nativeMaterial.getAdLogoBitmap());
                    } else if (!TextUtils.isEmpty(nativeMaterial.getAdLogoUrl())) {
                        ImageLoader.loadImage(nativeMaterial.getAdLogoUrl(), adSource);
                    }
                    // Logo, title, description and the reward tips are registered as click views,
                    // so tapping the tips counts as an ad click and leads to jump().
                    NativePrepareInfo info = new NativePrepareInfo();
                    info.setActivity(this);
                    info.setCtaView(adButton);
                    info.setClickView(logo, adTitle, adDesc, mRewardTipsView);
                    mNativeAd.prepare(info);

                    // The countdown starts only after a successful render; the return skips the
                    // finish() below.
                    startDurationCountdown();
                    return;
                } else {
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onError(new YdError(20410, "广告类型配置错误，应该配置自渲染类型"));
                    }
                }
            }
            // Reached when there is no listener or the ad type is unsupported.
            finish();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button is only made visible once the countdown ends.
        if (id == R.id.iv_yd__reward_video_close) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onClose();
            }
            finish();
        } else if (id == R.id.tv_yd_reward_video_skip) {
            //提画框 点击后直接跳走
            if (!hasReward) {
                // The dialog is built lazily once and then reused; confirming reports onClose and
                // finishes.
                if (skipDialog == null) {
                    skipDialog = new YdCommonDialog(this)
                            .setContent("此时跳过将不会获得奖励，确认跳过吗？").setCanDismiss(false)
                            .setOnSubmitListener(() -> {
                                if (rewardVideoListener != null) {
                                    rewardVideoListener.onClose();
                                }
                                finish();
                            });
                }
                skipDialog.show();
            } else {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onClose();
                }
                finish();
            }
        }
    }

    /**
     * Must be called before the activity is created, since initData reads the listener during
     * onCreate.
     */
    public static void setRewardVideoListener(InnerRewardVideoListener listener) {
        rewardVideoListener = listener;
    }

    private void startDurationCountdown() {
        if (mDurationCountdownHandler != null) {
            // Clears any pending tick so a restart cannot run two tick chains at once.
            mDurationCountdownHandler.removeCallbacksAndMessages(null);
            // Posted without delay, so the first tick counts as the first second. With 15000 the
            // first text shows 14 seconds.
            mDurationCountdownHandler.post(new Runnable() {
                @Override
                public void run() {
                    // While paused, the tick re-checks every second without advancing, so time
                    // spent in the background does not count.
                    if (!mIsResume) {
                        mDurationCountdownHandler.postDelayed(this, 1000);
                        return;
                    }
                    curPosition += 1000;
                    // Applies only to rd_type 0. With rd_click_time 5 the tips appear when
                    // curPosition reaches 6000, because the test is strictly greater. A negative
                    // value disables it.
                    if (!canClickReward && mAdSource.rd_type == 0) {
                        if (mAdSource.rd_click_time >= 0 && curPosition > (mAdSource.rd_click_time * 1000)) {
                            canClickReward = true;
                            if (mRewardTipsView != null) {
                                mRewardTipsView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    long remainingTime = (rewardTimeMillis - curPosition);
                    setDurationCountdown(remainingTime);
                    if (mAdSource != null) {
                        //skip
                        if (mAdSource.rd_skip_time >= 0 && curPosition >= (mAdSource.rd_skip_time * 1000)) {
                            mSkipTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    // With 15000, the fifteenth tick leaves 0 and takes the end branch, which
                    // posts no further tick.
                    if (remainingTime > 0) {
                        mDurationCountdownHandler.postDelayed(this, 1000);
                    } else {
                        mDurationCountdownTextView.setVisibility(View.GONE);
                        // Final state: close visible, countdown, skip and tips hidden, then
                        // playEnd reports completion.
                        mCloseImageView.setVisibility(View.VISIBLE);
                        //隐藏跳过按钮
                        mSkipTextView.setVisibility(View.GONE);
                        //隐藏tips
                        mRewardTipsView.setVisibility(View.GONE);
                        //倒计时结束，认为广告播放结束，触发播放完成事件

                        playEnd();
                    }
                }
            });
        }
    }

    private void setDurationCountdown(long millis) {
        // Clamps negatives; with rd_countdown 0 the first tick gives -1000, which is shown as 0.
        if (millis < 0) millis = 0;
        if (mDurationCountdownTextView != null) {
            // Each tick makes the view visible again, so after a click reward it reappears showing
            // only the number.
            mDurationCountdownTextView.setText(hasReward ? (millis / 1000) + "" : (millis / 1000) + "秒后获取奖励");
            mDurationCountdownTextView.setVisibility(View.VISIBLE);
        }
    }

    private void pauseDurationCountdown() {
        if (mDurationCountdownHandler != null) {
            // Drops all pending ticks; nothing in this activity restarts the countdown afterwards.
            mDurationCountdownHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Always reports the click to the listener, grants the reward only once the click threshold
     * has passed, and hides the tips either way; it does nothing without a listener.
     */
    private void jump() {
        if (rewardVideoListener != null) {
            rewardVideoListener.onClick();
            if (canClickReward) {
                checkReward();
            }
            if (mRewardTipsView != null) {
                mRewardTipsView.setVisibility(View.GONE);
            }
        }
    }

    private void checkReward() {
        // The hasReward guard keeps onReward to a single call even when both a click and the
        // countdown end trigger it.
        if (!hasReward && rewardVideoListener != null) {
            hasReward = true;
            rewardVideoListener.onReward();
            tv_has_reward.setVisibility(View.VISIBLE);
            if (mDurationCountdownTextView != null) {
                mDurationCountdownTextView.setVisibility(View.GONE);
            }
        }
    }

    private void playEnd() {
        try {
            // Dismisses a pending skip confirmation, since skipping no longer costs the reward.
            if (skipDialog != null && skipDialog.isShowing()) {
                skipDialog.dismiss();
            }
            mCloseImageView.setVisibility(View.VISIBLE);
            mSkipTextView.setVisibility(View.GONE);
            mRewardTipsView.setVisibility(View.GONE);
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoComplete();
            }

            // Countdown end grants the reward regardless of clicks, if it is not granted yet.
            checkReward();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user can leave only through close, skip or the ad's own events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按返回键，不传递
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so its window is not left attached to a destroyed activity.
        if (skipDialog != null) {
            if (skipDialog.isShowing()) {
                skipDialog.dismiss();
            }
            skipDialog = null;
        }
        // Stops the ticks so the runnable no longer touches views after destruction.
        pauseDurationCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Freezes countdown progress; see the check at the top of the tick.
        mIsResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the countdown advance again on the next tick.
        mIsResume = true;
    }

}
