/*
 * Builds and sends HTTP requests. Each builder is filled through its public fields after
 * construction, and execute() wraps it in an anonymous request object whose onResponse passes the
 * result to the success or failure callback. GET and plain POST jobs go to the shared
 * HttpThreadPoolManager, and their callbacks are normally posted to the main thread through
 * mainHandler. Log POSTs go through LogPost and call back on whatever thread delivers the
 * response. Callback fields are read when the response arrives, not when execute() runs.
 */
package com.zenvero.advista.net;

import android.os.Handler;
import android.os.Looper;

import com.zenvero.advista.log.ALog;

public class HttpUtil {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; the builders and
     * RawPostRequest all share it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** GET 请求构建器 */
    public static class GetRequestBuilder {
        public final String url;
        /**
         * Passed to the pool's submit as its second argument; the plain POST builder always passes
         * 0 there.
         */
        public int maxRetries = 0;
        /**
         * When false, callbacks run directly on the thread that calls onResponse instead of being
         * posted to mainHandler.
         */
        public boolean runOnMainThread = true;
        public SuccessCallback successCallback;
        public FailureCallback failureCallback;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public final void execute() {
            HTTPGet getTask = new HTTPGet() {
                @Override
                public String getUrl() { return url; }
                @Override
                public void onResponse(HTTPResponse response) {
                    // The lambda reads successCallback and failureCallback from the builder when
                    // it runs, so callbacks set after execute() but before the response still
                    // fire; a null callback simply drops that outcome.
                    Runnable runnable = () -> {
                        if (response.success) { // 网络状态
                            if (successCallback != null) successCallback.onSuccess(response.content); //返回响应
                        } else {
                            if (failureCallback != null) failureCallback.onFailure(response.responseCode, response.content); //响应码  报错
                        }
                    };
                    if (runOnMainThread) {
                        mainHandler.post(runnable);
                    } else {
                        runnable.run();
                    }
                }
            };
            // An exception while building or submitting the job is only logged, so neither
            // callback fires in that case.
            try {
                HTTPGetTask getJob = new HTTPGetTask(getTask, url, new HTTPGetCallback(getTask));
                HttpThreadPoolManager.getInstance().submit(getJob, maxRetries);
            } catch (Exception e) {
                ALog.logException("ADVISTA", "Error executing HTTP GET request", e);
            }
        }
    }

    public static class RawPostRequestBuilder {

    }

    public static class LogPostRequestBuilder {
        public final String url;
        public String body;
        public SuccessCallback successCallback;
        public FailureCallback failureCallback;

        public LogPostRequestBuilder(String url) {
            this.url = url;
        }

        public final void execute() {
            // A null body is replaced by an empty JSON object and written back to the field, so a
            // later execute() sends the same default.
            if (body == null) {
                body = "{}";
            }
            // The body is copied here, so changing the field after execute() does not change what
            // getBody() returns.
            final String requestBody = body;
            LogPost logPostTask = new LogPost() {

                @Override
                public String getBody() {
                    return requestBody;
                }

                @Override
                public void onResponse(HTTPResponse response) {
                    // There is no hand-off to mainHandler here, unlike the other builders;
                    // callbacks run on the thread that delivers the response.
                    if (response.success) { // 网络状态
                        if (successCallback != null) successCallback.onSuccess(response.content); //返回响应
                    } else {
                        if (failureCallback != null) failureCallback.onFailure(response.responseCode, response.content); //响应码  报错
                    }
                }

                @Override
                public void onPrepare() {
                }

                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public boolean isHttpAllowed() {
                    // Returning true makes LogPost.execute() submit through the thread pool rather
                    // than use postAsync().
                    return true;
                }
            };

            logPostTask.execute();
        }
    }

    public static class PostRequestBuilder {
        public final String url;
        public String body;
        public int timeoutMillis = 5000;
        public SuccessCallback successCallback;
        public FailureCallback failureCallback;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public final void execute() {
            if (body == null) {
                body = "{}";
            }
            // The timeout is copied at execute() time, while body goes straight to the job and the
            // callbacks are still read later from the builder.
            final int timeout = timeoutMillis;
            HttpPost postTask = new HttpPost() {
                @Override
                public void onResponse(HTTPResponse response) {
                    Runnable runnable = () -> {
                        if (response.success) { // 网络状态
                            if (successCallback != null) successCallback.onSuccess(response.content); //返回响应
                        } else {
                            if (failureCallback != null) failureCallback.onFailure(response.responseCode, response.content); //响应码  报错
                        }
                    };
                    // Always posted to the main thread; this builder has no runOnMainThread
                    // switch.
                    mainHandler.post(runnable);
                }

                @Override
                public int getTimeout() {
                    return timeout;
                }

                @Override
                public String getUrl() {
                    return url;
                }
            };
            try {
                HttpPostTask postJob = new HttpPostTask(postTask, body, url, new HttpPostCallback(postTask));
                HttpThreadPoolManager.getInstance().submit(postJob, 0);
            } catch (Exception e) {
                ALog.logException("ADVISTA", "Error executing HTTP POST request", e);
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String response);
    }

    public interface FailureCallback {
        void onFailure(int statusCode, String errorMessage);
    }

}
