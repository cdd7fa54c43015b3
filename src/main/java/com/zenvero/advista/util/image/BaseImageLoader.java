/*
 * Downloads one image URL on an AsyncTask background thread, decodes it with BitmapFactory, and
 * hands a usable bitmap to onImageLoaded on the main thread. Subclasses override onImageLoaded,
 * while doInBackground and onPostExecute are final and fixed.
 */
package com.zenvero.advista.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zenvero.advista.net.TLSSocketFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 图片加载工具类，支持非持久化
 */
public class BaseImageLoader extends AsyncTask<String, Void, Bitmap> {

    @Override
    public final Bitmap doInBackground(String... strings) {
        // The URL must be the first argument passed to execute; an empty one yields null without
        // any network work.
        String urlString = strings[0];
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        try {
            URL url = new URL(urlString);
            Bitmap bitmap = null;

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // 为HTTPS连接配置SSL套接字工厂
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
                // API 24 及以下使用自定义的SSL套接字工厂
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    // On API 24 and below, HTTPS connections use TLSSocketFactory.defaultFactory()
                    // instead of the platform default.
                    httpsConnection.setSSLSocketFactory(TLSSocketFactory.defaultFactory());
                }
            }

            urlConnection.setDoInput(true);
            urlConnection.connect();
            try (InputStream inputStream = urlConnection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                urlConnection.disconnect();
            }
            // Null when the body cannot be decoded as an image. No response code is checked, and
            // any exception, including a failed connection, is swallowed and gives null.
            return bitmap;
        } catch (Exception e) {
            // 加载失败时返回null
        }

        return null;
    }

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        Runnable run = () -> {
            // Failed or recycled results are dropped silently, so onImageLoaded only receives a
            // live bitmap.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            onImageLoaded(bitmap);
        };
        run.run();
    }

    /**
     * 图片加载成功后回调，由子类实现
     */
    public void onImageLoaded(Bitmap bitmap) {

    }

}
