/*
 * Adapts an HttpPost to the pool's HttpTaskCallback: a final failure is logged and delivered to
 * onResponse as an HTTPResponse with success false, while each retry is only logged with its
 * count, such as 1/3.
 */
package com.zenvero.advista.net;

import com.zenvero.advista.log.ALog;

class HttpPostCallback implements HttpThreadPoolManager.HttpTaskCallback {
    public final HttpPost post;

    public HttpPostCallback(HttpPost httppost) {
        this.post = httppost;
    }

    @Override
    public final void onFailure(Exception e) {
        ALog.logException(ALog.requestTag, "HTTP POST failed after retries: " + this.post.getUrl(), e);
        HTTPResponse errRes = new HTTPResponse();
        errRes.success = false;
        this.post.onResponse(errRes);
    }

    @Override
    public final void onRetry(int retryCount, int maxRetries) {
        ALog.debug(ALog.requestTag, "Retrying HTTP POST: " + this.post.getUrl() + " (" + retryCount + "/" + maxRetries + ")");
    }
}
