/*
 * Builds a fixed-size, centred confirmation dialog with a transparent window for a reward video.
 * Its text states the seconds remaining and highlights them in red. "Watch" dismisses the dialog
 * and resumes the video only if the player is ready and paused. "Leave" dismisses it and asks the
 * template ad to handle a skip. Each show re-applies the window size and hides the system bars in
 * immersive mode.
 */
package com.zenvero.advista.mob.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvero.advista.R;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.util.DensityUtil;

import java.util.Objects;

public class RewardDialog extends Dialog {
    /**
     * Gives the buttons access to the reward ad view's player, surface state and template ad.
     */
    public final BaseRewardVideoAdView.ViewHolder rewardHolder;

    public RewardDialog(Context context, int remaining, BaseRewardVideoAdView.ViewHolder rewardHolder) {
        super(context);
        this.rewardHolder = rewardHolder;
        try {
            setContentView(R.layout.reward_dialog);
            TextView watchText = findViewById(R.id.tv_watch);
            TextView remainingText = findViewById(R.id.tv_remaining);
            TextView leaveText = findViewById(R.id.tv_leave);
            watchText.setOnClickListener(this::onWatchClicked);
            leaveText.setOnClickListener(this::onLeaveClicked);

            // remaining fills the placeholder of the reward_remaining string resource, and the
            // formatted text is then scanned for the parts to colour.
            String fullText = getContext().getString(R.string.reward_remaining, remaining);
            // 高亮特定文字（例如关键数字和文字）
            SpannableString spannableString = new SpannableString(fullText);
            // 高亮数字
            int remainingStart = fullText.indexOf(remaining + "秒");
            // The number is found by searching for the number followed by "秒", e.g. "15秒" for 15.
            // If either search text is absent, indexOf returns -1 and that span is skipped.
            int rewardStart = fullText.indexOf("奖励");
            if (remainingStart >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(0xFFFF0000),
                        remainingStart, remainingStart + (remaining + "秒").length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 高亮"奖励"文字
            if (rewardStart >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(0xFFFF0000),
                        rewardStart, rewardStart + "奖励".length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            remainingText.setText(spannableString);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("RewardDialog", e);
        }
    }

    public interface OnRewardDialogListener {

    }

    public final void onWatchClicked(View v) {
        dismiss();
        // Playback resumes only when the player exists, its surface is ready and it is not already
        // playing, so a double tap cannot restart it.
        if (rewardHolder.adView.mediaPlayer != null
                && rewardHolder.adView.surfaceReady
                && !rewardHolder.adView.mediaPlayer.isPlaying()) {
            rewardHolder.adView.mediaPlayer.start();
        }
    }

    public final void onLeaveClicked(View v) {
        dismiss();
        // The skip is delegated to templateAd, and nothing happens beyond dismissing when it is
        // null.
        if (rewardHolder.adView.templateAd != null) {
            rewardHolder.adView.templateAd.handleSkip();
        }
    }

    @Override
    public final void show() {
        super.show();
        try {
            // The size and centring are set on each show, at 324dp by 322dp. A null window throws
            // here and is reported instead of shown.
            WindowManager.LayoutParams params = Objects.requireNonNull(getWindow()).getAttributes();
            params.width = DensityUtil.dp2px(getContext(), 324);
            params.height = DensityUtil.dp2px(getContext(), 322);
            params.gravity = Gravity.CENTER;
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // 隐藏系统栏
            hideSystemBars();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("RewardDialog", e);
        }
    }

    public final void hideSystemBars() {
        try {
            if (getWindow() != null) {
                // 穿透状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // API 30 and above hide the bars through WindowInsetsController, and
                // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE lets a swipe reveal them temporarily.
                // Older versions set the legacy immersive-sticky flags, posted onto the decor
                // view's message queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+: 使用 WindowInsetsController
                    getWindow().setDecorFitsSystemWindows(false);
                    View decorView = getWindow().getDecorView();
                    if (decorView.getWindowInsetsController() != null) {
                        decorView.getWindowInsetsController().hide(
                                WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()
                        );
                        decorView.getWindowInsetsController().setSystemBarsBehavior(
                                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        );
                    }
                } else {
                    // Android 10-: 使用 SystemUiVisibility
                    View decorView = getWindow().getDecorView();
                    decorView.post(() -> decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    ));
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("RewardDialog", e);
        }
    }
}
