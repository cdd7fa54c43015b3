package com.fl.saas.config.http;

import android.os.Handler;
import android.os.Looper;

import com.fl.saas.config.utils.LogcatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在自己的线程中执行，结果回调到主线程
 */
public class HttpUtils {
    private static final int TIMEOUT = 10000;
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public void doPost(final String url, final String body, final HttpCallbackStringListener listener) {
        sExecutor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setInstanceFollowRedirects(false);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                Map<String, String> headers = getHeaders();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                OutputStream out = conn.getOutputStream();
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
                out.close();
                int code = conn.getResponseCode();
                if (code >= 300 && code < 400) {
                    final String location = conn.getHeaderField("Location");
                    sHandler.post(() -> listener.onJump(location));
                } else if (code >= 200 && code < 300) {
                    final String result = read(conn.getInputStream());
                    sHandler.post(() -> listener.onSuccess(result));
                } else {
                    throw new IOException("http code " + code);
                }
            } catch (final Exception e) {
                LogcatUtil.e("request failed: " + url + ", " + e.getMessage());
                sHandler.post(() -> listener.onError(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
