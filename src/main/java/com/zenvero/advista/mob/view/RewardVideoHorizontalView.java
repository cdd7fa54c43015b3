/*
 * Lays out the landscape end card once the reward video finishes. The cover image, or the video
 * when no cover is usable, is pinned to the left edge at full screen height. Its width is half the
 * screen, unless the media's aspect ratio needs less. The end layout fills the rest to the right,
 * the base class then shows the end card, and the ad-source logo is moved to the bottom-right of
 * the media area.
 */
package com.zenvero.advista.mob.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvero.advista.R;
import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.ad.AdDataModel;
import com.zenvero.advista.mob.ad.AdDataProxy;
import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.util.DensityUtil;

// 横版广告尾帧
public class RewardVideoHorizontalView extends BaseRewardVideoAdView {
    public RewardVideoHorizontalView(final Context context, AdLoadParams params, AdDataProxy adData, AdDataModel adDataModel, final TemplateAd templateAd) {
        super(context, params, adData, adDataModel, templateAd);
    }

    @Override
    public int getLayoutId() {
        return R.layout.reward_video_horizontal_layout;
    }

    @Override
    public final void showEndCard() {
        try { // 获取屏幕宽度和高度
            // These are full display pixels, not the view's own size, so the media height always
            // equals the screen height.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            // 设置 endLayout 的布局
            ConstraintLayout.LayoutParams endLayoutParams = (ConstraintLayout.LayoutParams) endLayout.getLayoutParams();
            // endLayout runs from the media's right edge (set below through startToEnd) to the
            // parent's right edge.
            endLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID; // 设置 endLayout 的右侧边到父布局的右侧边
            endLayoutParams.height = screenHeight; // 设置 endLayout 的高度为屏幕高度

            // 图片不为空时判断
            Bitmap bitmap = adDataCache.getCoverBitmap();
            // A usable cover takes precedence over the video, and whichever is chosen hides the
            // other view.
            if (bitmap != null && !bitmap.isRecycled()) {
                // 获取图片的原始宽高
                adImage.setImageBitmap(bitmap);
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                float aspectRatio = (float) originalWidth / originalHeight;

                // 设置图片的约束布局
                ConstraintLayout.LayoutParams screenParams = (ConstraintLayout.LayoutParams) adImage.getLayoutParams();

                // 计算图片的宽高
                int imageHeight = screenHeight; // 使用屏幕高度
                // Worked example on a 2400x1080 screen, where the half width is 1200: a 1920x1080
                // cover gives 1200 / 1.78 = 675, which fits in 1080, so the width stays 1200. A
                // 720x1280 cover gives 1200 / 0.5625 = 2133, which exceeds 1080, so the width
                // becomes 1080 * 0.5625 = 607.
                int imageWidth = (screenWidth / 2);

                // 按屏幕一半宽度算出的高度超过屏幕高度时，改为按屏幕高度计算宽度
                if ((int) (imageWidth / aspectRatio) > screenHeight) {
                    // 以屏幕高度为准，按比例计算宽度
                    imageWidth = (int) (screenHeight * aspectRatio);
                } else {
                    // 否则使用屏幕一半宽度
                    imageWidth = screenWidth / 2;
                }

                // 设置 adImage 的宽高
                screenParams.width = imageWidth;
                screenParams.height = imageHeight;

                // 设置 adImage 的位置
                screenParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID; // 图片左侧对齐父布局左侧
                screenParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID; // 图片顶部对齐父布局顶部
                screenParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID; // 图片底部对齐父布局底部
                screenParams.endToEnd = ConstraintLayout.LayoutParams.UNSET; // 清除结束侧边缘约束

                // 更新布局
                adImage.setLayoutParams(screenParams);
                adImage.setVisibility(View.VISIBLE);  // 显示图片
                textureView.setVisibility(View.GONE); // 隐藏视频

                // 设置 endLayout 位于图片右侧
                endLayoutParams.startToEnd = adImage.getId(); // 设置 endLayout 的左侧边到图片的右侧边
            } else {
                // 图片为空时，设置 textureView 为默认布局
                float aspectRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

                // This fallback takes the aspect ratio from the player's video dimensions and
                // applies the same half-width or height-limited rule to textureView.
                ConstraintLayout.LayoutParams screenParams = (ConstraintLayout.LayoutParams) textureView.getLayoutParams();

                // 计算视频的宽高
                int videoHeight = screenHeight;
                int videoWidth = screenWidth / 2;
                // 按屏幕一半宽度算出的高度超过屏幕高度时，改为按屏幕高度计算宽度
                if ((int) (videoWidth / aspectRatio) > screenHeight) {
                    // 以屏幕高度为准，按比例计算宽度
                    videoWidth = (int) (screenHeight * aspectRatio);
                } else {
                    // 否则使用屏幕一半宽度
                    videoWidth = screenWidth / 2;
                }
                screenParams.width = videoWidth;
                screenParams.height = videoHeight;

                // 设置 textureView 的位置
                screenParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                screenParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                screenParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                screenParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;

                textureView.setLayoutParams(screenParams);
                textureView.setVisibility(View.VISIBLE);
                adImage.setVisibility(View.GONE); // 隐藏图片

                // 设置 endLayout 位于 textureView 右侧
                endLayoutParams.startToEnd = textureView.getId(); // 设置 endLayout 的左侧边到 textureView 的右侧边
            }

            // 应用修改后的布局参数
            endLayout.setLayoutParams(endLayoutParams);

            // The base end card logic runs after the new layout parameters are in place.
            super.showEndCard();

            // 设置素材中的广告来源logo的位置
            ConstraintLayout.LayoutParams logoImageParams = (ConstraintLayout.LayoutParams) adsLogoImage.getLayoutParams();
            // The logo is anchored to the left of endLayout and the bottom of the parent, each
            // with a 12dp margin, so it sits in the media area's bottom-right corner.
            logoImageParams.endToStart = endLayout.getId();
            logoImageParams.rightMargin = DensityUtil.dp2px(getContext(), 12);
            logoImageParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            logoImageParams.bottomMargin = DensityUtil.dp2px(getContext(), 12);

            adsLogoImage.setLayoutParams(logoImageParams);

        } catch (Exception e) {
            LogUtils.reportErrorAsync("RewardVideoHorizontalView", e);
        }
    }


}
