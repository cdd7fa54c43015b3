package com.zenvero.advista.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.mob.view.AdvistaWebView;

/**
 * 广告落地页：在 AdvistaWebView 中打开 loadUrl
 */
public class WebActivity extends Activity {
    public AdvistaWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            webView = new AdvistaWebView(this);
            setContentView(webView);
            String url = getIntent().getStringExtra("loadUrl");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("WebActivity", e);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
