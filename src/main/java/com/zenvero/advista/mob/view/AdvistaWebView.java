/*
 * A WebView that, when constructed, enables JavaScript, automatic image loading and mixed-content
 * compatibility mode. An error while applying these settings is reported, and the view is still
 * created.
 */
package com.zenvero.advista.mob.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvero.advista.log.LogUtils;

public class AdvistaWebView extends WebView {
    public AdvistaWebView(Context context) {
        this(context, null);
    }

    public AdvistaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            getSettings().setJavaScriptEnabled(true);
            getSettings().setLoadsImagesAutomatically(true);
            getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // A default WebViewClient makes the view load navigated URLs itself instead of handing
            // them to another app.
            setWebViewClient(new WebViewClient() {
            });
        } catch (Exception e) {
            LogUtils.reportErrorAsync("AdvistaWebView", e);
        }
    }

}
