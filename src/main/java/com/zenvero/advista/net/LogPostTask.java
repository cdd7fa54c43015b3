package com.zenvero.advista.net;

/**
 * 线程池中执行的日志上报请求
 */
class LogPostTask extends HttpThreadPoolManager.AbstractHttpTask {
    public final LogPost request;

    public LogPostTask(LogPost request, String name, HttpThreadPoolManager.HttpTaskCallback callback) {
        super(name, callback);
        this.request = request;
    }

    @Override
    public final boolean execute() {
        // The body comes from the request itself, unlike HttpPostTask, which carries its own body
        // string.
        HTTPResponse response = request.send(request.getBody());
        if (response.responseCode != 0) { // 有响应码即交给请求处理，只有无响应时才重试
            request.onResponse(response);
            return true;
        }
        return false;
    }
}
