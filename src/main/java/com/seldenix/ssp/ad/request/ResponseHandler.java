/*
 * Base for requests: subclasses parse the response body and receive success or error on the main
 * thread. start() wraps this handler in a new NetRequestTask and submits its future to the shared
 * executor, so each call starts a separate request.
 */
package com.seldenix.ssp.ad.request;

import com.seldenix.ssp.ad.http.HttpException;
import com.seldenix.ssp.ad.network.ResultCallback;
import com.seldenix.ssp.ad.thread.TaskExecutor;

public abstract class ResponseHandler<T> {

    public ResultCallback<T> resultCallback;

    public ResponseHandler(ResultCallback<T> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public abstract T parseResponse(String response);

    public abstract void onSuccess(T data);

    public abstract void onError(HttpException error);

    public final void start() {
        final NetRequestTask<T> httpRequestTask = new NetRequestTask<>(this);
        TaskExecutor.executor.submit(httpRequestTask.future);
    }
}
