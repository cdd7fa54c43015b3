package com.zenvero.advista.net;

import com.zenvero.advista.log.ALog;

class LogPostCallback implements HttpThreadPoolManager.HttpTaskCallback {
    public final LogPost logPost;

    public LogPostCallback(LogPost logPost) {
        this.logPost = logPost;
    }

    @Override
    public final void onFailure(Exception e) {
        // Runs once retries are exhausted; the built response with success false lets the request
        // run its usual failure handling.
        ALog.logException(ALog.requestTag, "LOG POST failed after retries: " + this.logPost.getUrl(), e);
        HTTPResponse errRes = new HTTPResponse();
        errRes.success = false;
        this.logPost.onResponse(errRes);
    }

    @Override
    public final void onRetry(int retryCount, int maxRetries) {
        ALog.debug(ALog.requestTag, "Retrying LOG POST: " + this.logPost.getUrl() + " (" + retryCount + "/" + maxRetries + ")");
    }
}
