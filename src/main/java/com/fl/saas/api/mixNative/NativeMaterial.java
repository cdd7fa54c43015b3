package com.fl.saas.api.mixNative;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

/**
 * 自渲染广告素材
 */
public interface NativeMaterial {
    String getTitle();

    String getDescription();

    String getCallToAction();

    String getIconUrl();

    String getMainImageUrl();

    List<String> getImageUrlList();

    String getAdLogoUrl();

    Bitmap getAdLogoBitmap();

    View getAdMediaView();
}
