package com.zenvero.advista.net;

/**
 * 线程池中执行的 POST 请求
 */
class HttpPostTask extends HttpThreadPoolManager.AbstractHttpTask {
    public final HttpPost request;
    public final String body;

    public HttpPostTask(HttpPost request, String body, String name, HttpThreadPoolManager.HttpTaskCallback callback) {
        super(name, callback);
        this.request = request;
        this.body = body;
    }

    /**
     * Returns false only when no response code came back, and onResponse is not called in that
     * case; any code, even an error code, counts as handled.
     */
    @Override
    public final boolean execute() {
        HTTPResponse response = request.post(body);
        if (response.responseCode != 0) { // 有响应码即交给请求处理，只有无响应时才重试
            request.onResponse(response);
            return true;
        }
        return false;
    }
}
