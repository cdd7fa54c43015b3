/*
 * Fills a banner ImageView and a background ImageView from one ad bitmap. Both show methods first
 * put the result of ImageUtils.stackBlur into the background view. They then choose by
 * orientation. Bitmaps wider than tall are shown whole with FIT_CENTER. Tall or square ones are
 * either center-cropped to the banner's current size via centerCropBitmap (showScaledImage) or
 * scaled to the banner's width with an image matrix (showMatrixImage). Only showScaledImage also
 * passes the background and the crop through ImageUtils.roundTopCorners, and its tall-image path
 * needs the banner to be laid out with a nonzero size.
 */
package com.zenvero.advista.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.zenvero.advista.util.ImageUtils;

/**
 * 广告相关的图片处理工具类
 */
public class AdImageUtil {

    // 圆角半径（dp）
    private static final int CORNER_RADIUS = 16;

    /**
     * 展示图片
     */
    public static void showScaledImage(Bitmap bitmap, ImageView bannerContainer, ImageView ivBgImage) {
        // Nothing is drawn unless the bitmap is usable and both views exist, because a recycled
        // bitmap cannot be read or blurred.
        if (bitmap == null || bitmap.isRecycled() || bannerContainer == null || ivBgImage == null) {
            return;
        }

        try {
            // 生成背景图
            Bitmap blurredBitmap = ImageUtils.stackBlur(bitmap);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                Context context = bannerContainer.getContext();
                if (context != null) {
                    // Converts the dp radius to pixels with round-half-up: at density 2.0, 16 *
                    // 2.0 + 0.5 = 32.5, which truncates to 32 px.
                    int cornerRadiusPx = (int) (CORNER_RADIUS * context.getResources().getDisplayMetrics().density + 0.5f);
                    Bitmap roundedBlurredBitmap = ImageUtils.roundTopCorners(blurredBitmap, cornerRadiusPx);

                    // The background is replaced only when both steps yield a live bitmap;
                    // otherwise ivBgImage keeps what it showed before.
                    if (roundedBlurredBitmap != null && !roundedBlurredBitmap.isRecycled()) {
                        ivBgImage.setImageBitmap(roundedBlurredBitmap);
                    }
                }
            }
            // 判断图片方向：如果宽度大于高度，则使用FIT_CENTER
            if (bitmap.getWidth() > bitmap.getHeight()) {
                // 横向图片，使用FIT_CENTER确保完整显示
                bannerContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bannerContainer.setImageBitmap(bitmap);
            } else {
                // 竖向或方形图片，缩放裁剪后显示
                bannerContainer.setScaleType(ImageView.ScaleType.FIT_XY);
                // Before layout the view reports 0 width or height, so there is no target to crop
                // to. The method returns with the background already set and the banner left
                // unchanged.
                if (bannerContainer.getWidth() <= 0 || bannerContainer.getHeight() <= 0) {
                    return;
                }

                // 创建居中裁剪的图片
                Bitmap cropBitmap = centerCropBitmap(bitmap, bannerContainer.getWidth(), bannerContainer.getHeight());
                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                    Context context = bannerContainer.getContext();
                    if (context != null) {
                        // Uses the same dp-to-pixel rounding as the background, applied to the
                        // cropped banner image.
                        int cornerRadiusPx = (int) (CORNER_RADIUS * context.getResources().getDisplayMetrics().density + 0.5f);
                        Bitmap roundedCropBitmap = ImageUtils.roundTopCorners(cropBitmap, cornerRadiusPx);
                        if (roundedCropBitmap != null && !roundedCropBitmap.isRecycled()) {
                            bannerContainer.setImageBitmap(roundedCropBitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 矩阵变换图片
     */
    public static void showMatrixImage(Bitmap bitmap, ImageView bannerContainer, ImageView ivBgImage) {
        if (bitmap == null || bitmap.isRecycled() || bannerContainer == null || ivBgImage == null) {
            return;
        }

        try {
            Bitmap blurredBitmap = ImageUtils.stackBlur(bitmap);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                ivBgImage.setImageBitmap(blurredBitmap);
            }
            // 判断图片方向：如果宽度大于高度，则使用FIT_CENTER
            if (bitmap.getWidth() > bitmap.getHeight()) {
                // 横向图片，使用FIT_CENTER确保完整显示
                bannerContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // 竖向或方形图片，使用MATRIX和矩阵变换
                bannerContainer.setScaleType(ImageView.ScaleType.MATRIX);
                // 新建矩阵
                Matrix matrix = new Matrix();
                // 宽度适配
                if (bitmap.getWidth() > 0) {
                    // Fits the bitmap's width to the view's width and scales the height by the
                    // same factor, anchored at the top-left. A 540 px wide bitmap in a 1080 px
                    // wide view gets scale 2.0, and any height beyond the view is cut off at the
                    // bottom.
                    float scale = bannerContainer.getWidth() / (float) bitmap.getWidth();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(0, 0);
                    bannerContainer.setImageMatrix(matrix);
                }
            }
            // Set after the scale type and matrix so the bitmap is shown with them; a matrix is
            // installed only for tall or square bitmaps.
            bannerContainer.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 居中裁剪原始图片
     *
     * @param source       原始图片
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     * @return 裁剪后的图片
     */
    public static Bitmap centerCropBitmap(Bitmap source, int targetWidth, int targetHeight) {
        // Returns null for unusable input, including zero or negative targets, which would make
        // the scale zero or negative.
        if (source == null || source.isRecycled() || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }

        try {
            // 计算缩放比例，确保图片铺满目标尺寸，多出的部分居中裁掉
            float scale = Math.max((float) targetWidth / source.getWidth(),
                    (float) targetHeight / source.getHeight());

            // 计算缩放后的尺寸
            int scaledWidth = (int) (source.getWidth() * scale);
            int scaledHeight = (int) (source.getHeight() * scale);

            // 确保缩放后的尺寸大于0
            if (scaledWidth <= 0 || scaledHeight <= 0) {
                // The int casts truncate, so a very small scale can turn a side into 0, which
                // createScaledBitmap cannot produce.
                return null;
            }

            // 创建缩放后的图片
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
            if (scaledBitmap == null) {
                return null;
            }

            try {
                // 计算裁剪的起始坐标
                int left = 0;
                int top = 0;

                // 如果缩放后的图片大于目标尺寸，计算裁剪位置（居中裁剪）
                if (scaledWidth > targetWidth) {
                    // Example: a 400x800 source into 300x300 gives scale max(0.75, 0.375) = 0.75
                    // and a 300x600 scaled bitmap. Then left is 0 and top is (600 - 300) / 2 =
                    // 150, so the middle 300x300 band is kept.
                    left = (scaledWidth - targetWidth) / 2;
                } else {
                    // 不足时使用缩放后的宽度
                    targetWidth = scaledWidth;
                }

                if (scaledHeight > targetHeight) {
                    top = (scaledHeight - targetHeight) / 2;
                } else {
                    // 不足时使用缩放后的高度
                    targetHeight = scaledHeight;
                }

                // 确保裁剪区域不超出图片边界
                if (left + targetWidth > scaledWidth) {
                    // Truncation can leave a scaled side at or below the target, in which case the
                    // target was already shrunk to the scaled size above. These clamps keep left +
                    // width and top + height inside the scaled bitmap so createBitmap gets a valid
                    // region, and the result may be smaller than requested.
                    targetWidth = scaledWidth - left;
                }
                if (top + targetHeight > scaledHeight) {
                    targetHeight = scaledHeight - top;
                }

                // 创建裁剪后的图片
                if (targetWidth > 0 && targetHeight > 0) {
                    // Cuts the result from the scaled bitmap; the finally block runs before it
                    // reaches the caller.
                    return Bitmap.createBitmap(scaledBitmap, left, top, targetWidth, targetHeight);
                }
            } finally {
                // 只有在scaledBitmap不是source时才回收scaledBitmap
                if (scaledBitmap != source) {
                    // Frees the scaled intermediate only when it is a distinct object, so the
                    // caller's source bitmap is not recycled by this method.
                    scaledBitmap.recycle();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught as well, since scaling a large bitmap can exhaust the
            // heap; the method then returns null.
            e.printStackTrace();
        }

        return null;
    }

}
