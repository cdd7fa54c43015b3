/*
 * Downloads one image URL in the background of an AsyncTask and reports the outcome to an
 * ImageLoadListener on the main thread. The Context is held weakly: if it is collected before the
 * download starts, nothing is fetched, and if it is gone when the result arrives, the listener is
 * dropped without a callback. Background failures are reported through LogUtils.reportStage with
 * the URL and become a null bitmap, which onPostExecute maps to onLoadFailed. The listener is
 * cleared after delivery or cancellation so the finished task stops referencing it.
 */
package com.zenvero.advista.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.net.TLSSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 图片加载工具类，支持非持久化
 */
public class CacheImageLoader extends AsyncTask<String, Void, Bitmap> {

    /**
     * Public and mutable, and set to null after delivery or cancellation, so every use checks for
     * null first.
     */
    public ImageLoadListener listener;
    /**
     * Held weakly so a pending download does not keep the Context alive.
     */
    public final WeakReference<Context> contextRef;

    public CacheImageLoader(Context context, ImageLoadListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    public final Bitmap doInBackground(String... strings) {
        String urlString = strings[0];
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        // The Context is read here because the error reports below need it; without one the task
        // returns null and skips the request.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            // 为HTTPS连接配置SSL套接字工厂
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
                // API 24 及以下使用自定义的SSL套接字工厂
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    httpsConnection.setSSLSocketFactory(TLSSocketFactory.defaultFactory());
                }
            }

            // 设置连接超时
            urlConnection.setDoInput(true);
            // 5 s to connect and 10 s between reads, so a stalled server ends in the IOException
            // branch instead of holding the task.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();

            // 检查响应码
            int responseCode = urlConnection.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx values, is reported
            // and returns null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtils.reportStage(context, 6, 2, 2, "HTTP error code: " + responseCode + " for URL: " + urlString);
                return null;
            }

            inputStream = urlConnection.getInputStream();

            // decodeStream returns null for data it cannot decode. The finally block below still
            // closes the stream and disconnects before this value is returned.
            return BitmapFactory.decodeStream(inputStream);
        } catch (MalformedURLException e) {
            LogUtils.reportStage(context, 6, 2, 2, "Invalid URL: " + urlString);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.reportStage(context, 6, 2, 2, "IO error when downloading image from: " + urlString);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Decoding a large image can exhaust memory; catching it makes the task end with null.
            LogUtils.reportStage(context, 6, 2, 2, "Out of memory when decoding image from: " + urlString);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.reportStage(context, 6, 2, 2, "Unexpected error when downloading image from: " + urlString);
            e.printStackTrace();
        } finally {
            // 确保资源正确关闭
            if (inputStream != null) {
                try {
                    // Close and disconnect failures are ignored so they cannot replace the result
                    // or a reported error.
                    inputStream.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }

            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    // 忽略断开异常
                }
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        Context context = contextRef.get();
        if (context == null) {
            // Without a Context no callback is made, and the listener is released.
            listener = null;
            return;
        }

        try {
            if (listener != null) {
                // A null bitmap from any failure above, or one recycled since, becomes
                // onLoadFailed.
                if (bitmap == null || bitmap.isRecycled()) {
                    listener.onLoadFailed();
                } else {
                    listener.onImageLoaded(bitmap);
                }
            }
        } catch (Exception e) {
            // If onImageLoaded throws, onLoadFailed is still called, so a listener can receive
            // both callbacks for one load; a throw from onLoadFailed itself is swallowed.
            e.printStackTrace();
            try {
                if (listener != null) {
                    listener.onLoadFailed();
                }
            } catch (Exception ignored) {

            }
        } finally {
            // Cleared on every path so the task delivers its result once and then stops
            // referencing the listener.
            listener = null;
        }
    }

    @Override
    public final void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the listener is
        // released here with no callback.
        listener = null;
    }

    public interface ImageLoadListener {

        /**
         * 图片加载成功
         *
         * @param bitmap 加载成功的图片
         */
        void onImageLoaded(Bitmap bitmap);

        /**
         * 图片加载失败
         */
        void onLoadFailed();
    }

}
