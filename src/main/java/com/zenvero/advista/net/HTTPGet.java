package com.zenvero.advista.net;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zenvero.advista.log.ALog;
import com.zenvero.advista.log.ALogListener;
import com.zenvero.advista.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

/**
 * Abstract class for making HTTP GET requests with a response size limit.
 */
public abstract class HTTPGet {

    /**
     * Opens a GET connection for the given URL.
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;

            // Android 7.0 and older use the custom TLS socket factory
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                httpsConn.setSSLSocketFactory(TLSSocketFactory.getInstance());
            }
        }

        // Input only, no caching
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * Executes the HTTP GET request.
     */
    public final HTTPResponse sendRequest() {
        HTTPResponse response = new HTTPResponse();
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(getUrl());

            // A URL without a host fails here, before any connection is opened.
            if (url.getHost() == null) {
                ALog.error("ADVISTA", "Invalid URL: " + getUrl());
                response.success = false;
                return response;
            }

            conn = openConnection(url);

            configureConnection(conn);

            conn.connect();

            // Validate response size before reading
            long contentLength = conn.getContentLengthLong();
            // The declared length is checked before reading. It is -1 when unknown, and then
            // readResponseBody enforces the limit. 52428800 bytes is 50 × 1024 × 1024, i.e. 50
            // MiB.
            if (contentLength > 0 && contentLength > 52428800L) {
                ALog.error("ADVISTA", "Response too large: " + contentLength +
                        " bytes (max: 52428800)");
                response.success = false;
                response.content = "Response size exceeds limit";
                return response;
            }

            // The code is read before getInputStream. For 4xx/5xx responses getInputStream throws,
            // so those end in the IOException branch with responseCode already set and success
            // false.
            response.responseCode = conn.getResponseCode();

            // Read response with size limit
            inputStream = conn.getInputStream();
            String responseData = readResponseBody(inputStream);

            // Store response data
            conn.getHeaderFields();
            response.content = responseData;
            // Only exactly 200 counts as success. Other 2xx codes still store the content but
            // report false.
            response.success = conn.getResponseCode() == HttpURLConnection.HTTP_OK;

        } catch (MalformedURLException e) {
            String message = "Malformed URL: " + this.getUrl();
            ALog.notifyListener(ALogListener.LOG_LEVEL.D, "ADVISTA", message, e);
            ALog.print("ADVISTA", message, Log.DEBUG, e);
            response.success = false;

        } catch (IOException e) {
            String message = "IO error during HTTP GET request to: " + getUrl();
            ALog.notifyListener(ALogListener.LOG_LEVEL.D, "ADVISTA", message, e);
            ALog.print("ADVISTA", message, Log.DEBUG, e);
            response.success = false;

        } catch (Exception e) {
            String message = "Unexpected error during HTTP GET request to: " + getUrl();
            ALog.notifyListener(ALogListener.LOG_LEVEL.D, "ADVISTA", message, e);
            ALog.print("ADVISTA", message, Log.DEBUG, e);
            response.success = false;
        } finally {
            // Clean up resources
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ALog.debug("ADVISTA", "Error closing InputStream", e);
                }
            }

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    ALog.debug("ADVISTA", "Error disconnecting HttpURLConnection", e);
                }
            }
        }

        return response;
    }

    /**
     * Sets the User-Agent header and timeouts.
     */
    public static void configureConnection(HttpURLConnection conn) {
        try {
            // The User-Agent comes from the "ua" preference with an empty default.
            Object userAgent = PreferenceUtils.get("ua", "");
            conn.setRequestProperty("User-Agent", Objects.requireNonNull(userAgent).toString());

            // Each timeout is 5 s and applies to connecting and to each read separately, not to
            // the whole request.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

        } catch (Exception e) {
            ALog.debug("ADVISTA", "Error setting connection parameters", e);
            // The exception is rethrown so sendRequest's catch blocks mark the response as failed.
            throw e;
        }
    }

    /**
     * Reads response body with size limit.
     */
    public static String readResponseBody(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int bytesRead;
        long totalBytesRead = 0;

        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            totalBytesRead += bytesRead;

            // Check if response is too large
            if (totalBytesRead > 52428800L) {
                ALog.error("ADVISTA", "Response size exceeded during reading: " +
                        totalBytesRead + " bytes");
                throw new IOException("Response size exceeds limit: " +
                        totalBytesRead + " bytes");
            }

            outputStream.write(buffer, 0, bytesRead);
        }

        // The body is always decoded as UTF-8, whatever charset the server declares.
        return outputStream.toString("UTF-8");
    }

    /**
     * Asynchronous version of HTTP GET request.
     */
    public class HTTPGetAsync extends AsyncTask<Void, Void, HTTPResponse> {
        @Override
        public final HTTPResponse doInBackground(Void... voids) {
            throw null;
        }

        @Override
        public final void onPostExecute(HTTPResponse response) {
            try {
                throw null;
            } catch (Exception e) {
                ALog.debug("ADVISTA", "Error in onPostExecute callback", e);
            }
        }

        @Override
        public final void onCancelled(HTTPResponse httpResponse) {
            try {
                super.onCancelled(null);
            } catch (Exception e) {
                ALog.debug("ADVISTA", "Error in onCancelled callback", e);
            }
        }
    }

    // Abstract methods to be implemented by subclasses
    public abstract String getUrl();
    public abstract void onResponse(HTTPResponse response);
}
