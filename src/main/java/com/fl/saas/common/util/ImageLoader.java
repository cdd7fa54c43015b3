package com.fl.saas.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.fl.saas.config.utils.LogcatUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载，内存缓存，主线程设置
 */
public class ImageLoader {
    private static final LruCache<String, Bitmap> sCache = new LruCache<>(20);
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void loadImage(final String url, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        sExecutor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    LogcatUtil.e("image decode failed: " + url);
                    return;
                }
                sCache.put(url, bitmap);
                sHandler.post(() -> {
                    ImageView view = viewRef.get();
                    if (view != null) {
                        view.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                LogcatUtil.e("image load failed: " + url + ", " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
