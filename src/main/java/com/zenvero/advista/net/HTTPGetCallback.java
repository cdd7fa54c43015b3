package com.zenvero.advista.net;

import com.zenvero.advista.log.ALog;

/**
 * Logs retries of a queued GET request and reports its final failure.
 */
class HTTPGetCallback implements HttpThreadPoolManager.HttpTaskCallback {
    public final HTTPGet request;

    public HTTPGetCallback(HTTPGet request) {
        this.request = request;
    }

    /**
     * After retries run out, the request still gets one response with success false, so its
     * handler always runs.
     */
    @Override
    public final void onFailure(Exception e) {
        ALog.debug("ADVISTA", "HTTP GET failed after retries: " + request.getUrl(), e);
        HTTPResponse response = new HTTPResponse();
        response.success = false;
        request.onResponse(response);
    }


    @Override
    public final void onRetry(int attempt, int maxRetries) {
        ALog.debug("ADVISTA", "Retrying HTTP GET: " + request.getUrl() +  " (" + attempt + "/" + maxRetries + ")");
    }
}
