package com.zenvero.advista.net;

/**
 * 线程池中执行的 GET 请求
 */
class HTTPGetClosure2 extends HttpThreadPoolManager.AbstractHttpTask {
    public final HTTPGet request;

    public HTTPGetClosure2(HTTPGet request, String name, HttpThreadPoolManager.HttpTaskCallback callback) {
        super(name, callback);
        this.request = request;
    }

    @Override
    public final boolean execute() {
        HTTPResponse response = request.sendRequest();
        if (response.success) {
            request.onResponse(response);
            return true;
        }
        return false;
    }
}
