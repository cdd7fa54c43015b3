/*
 * Sends one POST request whose body is gzip-compressed, encrypted and wrapped as a JSON field
 * named body, then unwraps the reply the same way in reverse. A subclass supplies the URL and the
 * result handler, and may supply the body and the timeout. post does the blocking work, using
 * openConnection, setConnectionParams, compress, readStream and decompress in turn. HttpPostAsync
 * runs post off the main thread through AsyncTask and hands the result to onResponse. Failures
 * inside post become an HTTPResponse with success false rather than an exception.
 */
package com.zenvero.advista.net;

import android.os.AsyncTask;
import android.os.Build;

import com.zenvero.advista.log.ALog;
import com.zenvero.advista.util.AESGCM;
import com.zenvero.advista.util.SecretKeyGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public abstract class HttpPost {

    public abstract String getUrl();
    /**
     * HttpPostAsync calls this on the main thread; an exception thrown here is logged and not
     * propagated.
     */
    public abstract void onResponse(HTTPResponse response);

    /**
     * The body that {@link HttpPostAsync} posts; override to supply one (default none)
     */
    public String getBody() {
        return null;
    }

    /**
     * Get timeout in milliseconds
     * Override this method to customize the timeout for specific requests
     * Values <= 0 or > 10000 fall back to 5000ms
     * @return timeout in milliseconds (default 5000ms, maximum 10000ms)
     */
    public int getTimeout() {
        return 5000; // Default 5 seconds
    }

    /**
     * Non-static inner task bound to the enclosing HttpPost: execute runs post(getBody()) on a
     * background thread and passes the result to onResponse.
     */
    public class HttpPostAsync extends AsyncTask<Void, Void, HTTPResponse> {

        @Override
        public final HTTPResponse doInBackground(Void... v) {
            try {
                return post(getBody());
            } catch (Exception e) {
                ALog.logException("ADVISTA", "Error in doInBackground", e);
                HTTPResponse errRes = new HTTPResponse();
                errRes.success = false;
                return errRes;
            }
        }

        @Override
        public final void onCancelled(HTTPResponse response) {
            try {
                // AsyncTask calls this instead of onPostExecute after cancellation, so onResponse
                // is not invoked for a cancelled task.
                super.onCancelled(response);
            } catch (Exception e) {
                ALog.logException(ALog.requestTag, "Error in onCancelled", e);
            }
        }

        @Override
        public final void onPostExecute(HTTPResponse res) {
            try {
                HttpPost.this.onResponse(res);
            } catch (Exception e) {
                ALog.logException("ADVISTA", "Error in onPostExecute", e);
            }
        }
    }

    /**
     * Copies the stream in 8 KB chunks and decodes the result as UTF-8. The running total is
     * checked before each chunk is kept, so input over 50 MiB (52,428,800 bytes) throws an
     * IOException, which post reports as an IO error.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int bytesRead;
        long totalRead = 0;   // 已读字节
        final long MAX_SIZE = 50L * 1024 * 1024; // 限制 50MB

        while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
            totalRead += bytesRead;
            if (totalRead > MAX_SIZE) {
                ALog.error(ALog.requestTag, "Response size exceeded during reading: " + totalRead + " bytes");
                throw new IOException("Response size exceeds limit: " + totalRead + " bytes");
            }
            out.write(buffer, 0, bytesRead);
        }

        return out.toString("UTF-8");
    }

    // 获取响应的 Content-Length，未知时返回 -1
    public static long getContentLength(HttpURLConnection conn) {
        // Returns -1 when the header is missing; it needs the response headers, so post calls it
        // only after the body is written.
        return conn.getContentLengthLong();
    }


    /**
     * Null or empty input yields an empty array, so post still encrypts and sends a body field for
     * a request without content.
     */
    public static byte[] compress(String input) throws IOException {
        if (input == null || input.isEmpty()) {
            return new byte[0];
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        LevelGZIPOutputStream gzipOut = null;
        try {
            gzipOut = new LevelGZIPOutputStream(baos, Deflater.BEST_COMPRESSION);
            gzipOut.write(input.getBytes(StandardCharsets.UTF_8));
            // finish writes the remaining deflated data and the gzip trailer; the array must be
            // taken after it or the output would be cut short.
            gzipOut.finish();
            return baos.toByteArray();
        } finally {
            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解压缩 GZIP 字节数组
     */
    public static String decompress(byte[] compressedData) throws IOException {
        // An empty array decodes to an empty string. Data without a gzip header makes the
        // GZIPInputStream constructor throw an IOException, which post uses to fall back to plain
        // text.
        if (compressedData == null || compressedData.length == 0) {
            return "";
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gzipIn = null;

        try {
            gzipIn = new GZIPInputStream(bais);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzipIn.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            return baos.toString(StandardCharsets.UTF_8.name());
        } finally {
            if (gzipIn != null) {
                try {
                    gzipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Limit on the advertised Content-Length; readStream applies the same 50 MiB limit while
     * reading, which covers replies with no length header.
     */
    private static final long MAX_RESPONSE_SIZE = 50 * 1024 * 1024; // 50 MB 限制

    /**
     * Blocking, so it runs off the main thread. It returns a fresh HTTPResponse; early returns and
     * exceptions still pass through the finally block, which closes the streams and disconnects.
     */
    public HTTPResponse post(final String content) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection con = null;
        HTTPResponse res = new HTTPResponse();

        try {
            URL url = new URL(getUrl());
            if(url.getHost() == null) {
                ALog.error(ALog.requestTag, "Invalid URL: " + getUrl());
                res.success = false;
                return res;
            }
            con = openConnection(url);
            // Request headers must be set before connect, because HttpURLConnection refuses them
            // once connected.
            setConnectionParams(con);
            con.setDoOutput(true);
            con.connect();

            // POST 的 JSON body，将 JSON 字符串的 bytes 写入
            JSONObject obj = new JSONObject();
            // The request body is gzipped, then encrypted with a key built by SecretKeyGenerator
            // from AESGCM.getSecretKey, then wrapped as the body field of a JSON object.
            byte[] jsonStringByte = compress(content);
            String encryptStr = AESGCM.encryptBytes(
                    SecretKeyGenerator.generateKey(AESGCM.getSecretKey()),
                    jsonStringByte
            );
            obj.put("body", encryptStr);
            outputStream = con.getOutputStream();
            String jsonString = obj.toString();
            // 指定 UTF-8 编码写入
            outputStream.write(jsonString.getBytes(java.nio.charset.StandardCharsets.UTF_8));

            // 检查响应大小（如果有 Content-Length）
            long contentLength = getContentLength(con);
            // A length of -1 means unknown and skips this check. For example, a reply announcing
            // 62,914,560 bytes (60 MiB) returns failure without being read.
            if (contentLength > 0 && contentLength > MAX_RESPONSE_SIZE) {
                ALog.error(ALog.requestTag, "Response too large: " + contentLength + " bytes (max: " + MAX_RESPONSE_SIZE + ")");
                res.success = false;
                return res;
            }

            // 读取响应 body
            inputStream = con.getErrorStream();
            if (inputStream == null) {
                inputStream = con.getInputStream();
            }

            String body = "";
            if(inputStream != null)
                body = readStream(inputStream);
            con.getHeaderFields();

            // The reply's body field is decrypted with the same key, then gunzipped, or read as
            // UTF-8 text if it is not gzip. Without that field content stays unset; if parsing or
            // decryption fails, the raw reply becomes content.
            if (!body.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.has("body")) {
                        String bodyBase64 = json.getString("body");
                        byte[] decryptedBytes = AESGCM.decryptBytes(
                                SecretKeyGenerator.generateKey(AESGCM.getSecretKey()),
                                bodyBase64
                        );
                        // 优先尝试 GZIP 解压缩
                        try {
                            body = decompress(decryptedBytes);
                        } catch (Exception e) {
                            // 不是 GZIP 格式，按普通字符串处理
                            body = new String(decryptedBytes, StandardCharsets.UTF_8);
                        }
                        res.content = body;
                    }
                } catch (Exception e) {
                    ALog.logException("ADVISTA", "Error parsing response JSON", e);
                    res.content = body;
                }
            }

            // Only status 200 counts as success; other codes, including other 2xx codes, are still
            // kept in responseCode.
            res.success = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            res.responseCode = con.getResponseCode();
        } catch (java.net.MalformedURLException e) {
            ALog.logException(ALog.requestTag, "HTTP POST: failed, url was malformed: " + getUrl(), e);
            res.success = false;
        } catch (java.io.IOException e) {
            ALog.logException(ALog.requestTag, "HTTP POST: failed due to IO error to: " + getUrl(), e);
            res.success = false;
        } catch (Exception | UnsatisfiedLinkError e) {
            ALog.logException(ALog.requestTag, "HTTP POST: failed due to unknown exception to: " + getUrl(), e);
            res.success = false;
        } finally {
            // 先关流
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception e) { e.printStackTrace(); }
            }
            if (outputStream != null) {
                try { outputStream.close(); } catch (Exception e) { e.printStackTrace(); }
            }
            // 断开连接释放资源
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    public final HttpURLConnection openConnection(URL url) throws IOException {
        // 获取 timeout 值，如果未实现或返回 <= 0 或 > 10000，使用默认值 5000ms
        int timeout = getTimeout();
        // Out-of-range values fall back to 5000 ms: a getTimeout of 0 or 15000 gives 5000, while
        // 8000 is kept. The same value serves as both the connect and the read timeout.
        if (timeout <= 0 || timeout > 10000) {
            timeout = 5000; // 默认 5 秒
        }
        HttpURLConnection con;
        con = (HttpURLConnection) url.openConnection();
        
        // HTTPS：自定义主机名校验；Android 7.0 及以下使用 TLSSocketFactory
        if (con instanceof HttpsURLConnection) {
            HttpsURLConnection httpsCon = (HttpsURLConnection) con;
            // Every HTTPS connection gets CustomHostnameVerifier; on API level N (24) and below,
            // the socket factory is also replaced with TLSSocketFactory.create().
            httpsCon.setHostnameVerifier(new CustomHostnameVerifier());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                httpsCon.setSSLSocketFactory(TLSSocketFactory.create());
            }
        }
        
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setRequestMethod("POST");
        return con;
    }

    /**
     * post calls this between openConnection and connect; failures are logged and rethrown
     * unchanged.
     */
    public static void setConnectionParams(HttpURLConnection con) {
        try {
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
        } catch (Exception e) {
            ALog.logException("ADVISTA", "Error in setConnectionParams", e);
            throw e;
        }
    }
}
