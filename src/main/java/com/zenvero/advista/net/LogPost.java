/*
 * Sends a log payload as an LZ4-compressed HTTP POST and reports the outcome through onResponse.
 * Subclasses supply the url, the body and the response handler, and may override isHttpAllowed and
 * onPrepare. execute() either submits a LogPostTask to the shared HttpThreadPoolManager, calling
 * onPrepare just before submission, or runs send() on the TasksManager executor when HTTP is not
 * allowed. send() does the blocking work: it opens the connection through openConnection and
 * setHeaders, compresses and writes the body, and fills an HTTPResponse with the reply text,
 * status code and success flag.
 */
package com.zenvero.advista.net;

import android.os.Build;

import com.zenvero.advista.log.ALog;
import com.zenvero.advista.tasksmanager.TasksManager;
import com.zenvero.advista.util.lz4.LZ4JavaSafeCompressor;
import com.zenvero.advista.util.lz4.LZ4Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

abstract public class LogPost {
    public abstract String getUrl();

    public boolean isHttpAllowed() {
        return true;
    }

    public void onPrepare() {
    }

    public abstract String getBody();

    public abstract void onResponse(HTTPResponse response);

    /**
     * Exceptions from building or submitting the job, or from onPrepare, are logged and swallowed,
     * so onResponse is not called from here in that case.
     */
    public final void execute() {
        try {
            if (this.isHttpAllowed()) {
                LogPostTask logPostJob = new LogPostTask(this, this.getUrl(), new LogPostCallback(this));
                HttpThreadPoolManager manager = HttpThreadPoolManager.getInstance();
                this.onPrepare();
                manager.submit(logPostJob, 0);
            } else {
                this.postAsync();
            }
        } catch (Exception e) {
            ALog.logException("ADVISTA", "Error executing LOG POST request", e);
        }
    }

    public final void postAsync() {
        // send() blocks on network I/O, so it runs on the executor thread, and onResponse is
        // invoked on that same thread.
        TasksManager.getInstance().executor.execute(() -> onResponse(send(getBody())));
    }

    /**
     * Network and parse failures do not escape: each is caught and recorded as success false, and
     * the reader, stream and connection are released in finally.
     */
    public final HTTPResponse send(String body) {
        HTTPResponse response = new HTTPResponse();
        BufferedReader bufferedReader = null;
        InputStream responseStream = null;
        HttpURLConnection postRequest = null;
        try {
            URL urlObject = new URL(getUrl());
            if (urlObject.getHost() == null) {
                response.success = false;
                return response;
            }

            postRequest = openConnection(urlObject);
            setHeaders(postRequest);

            // Body is LZ4-compressed before sending
            byte[] bodyBytes = body.getBytes();
            // bodyBytes uses the platform default charset. dest is sized for the worst-case LZ4
            // output, and only the first compressedLength bytes are copied into content. For the
            // default body "{}", x-log-bodyrawsize is 2, while Content-Length is the compressed
            // size.
            int maxCompressedLength = LZ4Utils.maxCompressedLength(bodyBytes.length);
            byte[] dest = new byte[maxCompressedLength];
            int compressedLength = LZ4JavaSafeCompressor.compress(bodyBytes, bodyBytes.length, dest, maxCompressedLength);
            byte[] content = new byte[compressedLength];
            System.arraycopy(dest, 0, content, 0, compressedLength);

            // Request properties must be set before connect(), because HttpURLConnection rejects
            // them afterwards with an IllegalStateException; so these headers come ahead of the
            // connect and the write.
            postRequest.setRequestProperty("x-log-apiversion", "0.6.0");
            postRequest.setRequestProperty("x-log-bodyrawsize", String.valueOf(bodyBytes.length));
            postRequest.setRequestProperty("x-log-compresstype", "lz4");
            postRequest.setRequestProperty("Content-Length", String.valueOf(compressedLength));
            postRequest.connect();
            postRequest.getOutputStream().write(content);

            StringBuilder sb = new StringBuilder();
            String line;
            // getErrorStream returns null when the server sent no error body, so the normal input
            // stream is the fallback; on an error status the error body becomes the content.
            responseStream = postRequest.getErrorStream();
            if (responseStream == null) {
                responseStream = postRequest.getInputStream();
            }
            bufferedReader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));

            // readLine strips line terminators, so a multi-line reply is joined into one string
            // with no separators.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            String result = sb.toString();
            postRequest.getHeaderFields();
            response.content = result; // Content
            // Only status 200 counts as success; for example, 201 or 204 yields success false,
            // while the code is still reported in responseCode.
            response.success = postRequest.getResponseCode() == HttpURLConnection.HTTP_OK;
            response.responseCode = postRequest.getResponseCode(); // Response code
        } catch (MalformedURLException e) {
            response.success = false;
            ALog.error(ALog.requestTag, "HTTP POST: failed, url was malformed..");
            e.printStackTrace();
        } catch (IOException e) {
            response.success = false;
            ALog.error(ALog.requestTag, "HTTP POST: failed due to io error, probably http related.");
            e.printStackTrace();
        } catch (Exception e) {
            response.success = false;
            e.printStackTrace();
            ALog.error(ALog.requestTag, "HTTP POST: failed due to unknown exception, see above trace.");
        } finally {
            // Each release step has its own try, so a failure in one is logged and the remaining
            // resources are still released.
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException ioex) {
                    ALog.logException(ALog.requestTag, "Error closing BufferedReader", ioex);
                }
            }
            if (null != responseStream) {
                try {
                    responseStream.close();
                } catch (IOException ioex) {
                    ALog.logException(ALog.requestTag, "Error closing InputStream", ioex);
                }
            }
            if (postRequest != null) {
                try {
                    postRequest.disconnect();
                } catch (Exception e2) {
                    ALog.logException(ALog.requestTag, "Error disconnecting connection", e2);
                }
            }
        }

        return response;
    }

    /**
     * Configures a fresh connection for POST with input and output enabled, no caching, and 5000
     * ms connect and read timeouts; the caller still has to add headers and connect.
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection postRequest = (HttpURLConnection) url.openConnection();

        // Older Android versions need an explicit TLS socket factory
        if (postRequest instanceof HttpsURLConnection) {
            // Applies to API levels up to and including N; newer devices keep the platform's
            // default socket factory.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                ((HttpsURLConnection) postRequest).setSSLSocketFactory(TLSSocketFactory.getInstance());
            }
        }
        postRequest.setDoInput(true);
        postRequest.setUseCaches(false);
        postRequest.setConnectTimeout(5000);
        postRequest.setReadTimeout(5000);
        postRequest.setRequestMethod("POST");
        postRequest.setDoOutput(true);
        return postRequest;
    }

    /**
     * Sets only Content-Type and Connection; send() adds the LZ4 and size headers once the
     * compressed length is known.
     */
    public static void setHeaders(HttpURLConnection postRequest) {
        postRequest.setRequestProperty("Content-Type", "application/x-protobuf");
        postRequest.setRequestProperty("Connection", "Keep-Alive");
    }

}
