/*
 * Runs one HTTP call on a background executor and delivers the outcome to a ResponseHandler on the
 * main thread. The constructor wraps the call in a RequestFuture. When the future finishes, done()
 * packs the parsed result or the error into a TaskResult and posts it to the shared main-thread
 * ResultHandler with a code: 1 for success, 3 for cancelled, 4 for failure. The handler then calls
 * onSuccess or onError. The callback must also be a BaseNetAction, because the call reads URL,
 * method, params, timeout and body type from it.
 */
package com.seldenix.ssp.ad.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seldenix.ssp.ad.common.StringUtil;
import com.seldenix.ssp.ad.http.HttpException;
import com.seldenix.ssp.ad.http.action.BaseNetAction;
import com.seldenix.ssp.ad.network.NetClient;
import com.seldenix.ssp.ad.network.RequestConfig;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;

public class NetRequestTask<RT> {
    /**
     * 任务取消标记
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * 任务实体
     */
    public RequestFuture future;

    /**
     * 请求回调
     */

    public ResponseHandler<RT> callback;
    //使用主线程对任务状态变更回调进行处理
    public static final Handler mainHandler = new ResultHandler(Looper.getMainLooper());

    /**
     * 根据 error  生成异常信息传递给调用者
     */
    public static class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Expects msg.obj to be a TaskResult, as posted by RequestFuture.done().
            TaskResult taskResult = (TaskResult) msg.obj;
            NetRequestTask httpRequestTask = taskResult.task;
            Object result = taskResult.result;
            switch (msg.what) {
                // Code 1 means success, but a task cancelled before delivery gets error 801
                // instead of its result.
                case 1: {
                    if (httpRequestTask.isCancelled()) {
                        httpRequestTask.callback.onError(new HttpException(801));
                    } else {
                        if (!httpRequestTask.isCancelled()) {
                            httpRequestTask.callback.onSuccess(result);
                        }
                    }
                    break;
                }
                case 2: {
                    // Code 2 only queries the cancel state and reports nothing to the callback.
                    httpRequestTask.isCancelled();
                    break;
                }
                case 3: {
                    // Code 3 means the future was cancelled, and it is always reported as error
                    // 801.
                    httpRequestTask.callback.onError(new HttpException(801));
                    break;
                }
                case 4: {
                    // Code 4 means failure, and nothing is reported if the task was cancelled. An
                    // ExecutionException wraps what call() threw, so an HttpException cause is
                    // unwrapped. Any other exception becomes error 501 with the original attached.
                    Exception e = taskResult.error;
                    if (!httpRequestTask.isCancelled()) {
                        HttpException responseException = null;
                        if (e instanceof HttpException) {
                            responseException = (HttpException) e;
                        } else if (e.getCause() != null && e.getCause() instanceof HttpException) {
                            responseException = (HttpException) e.getCause();
                        } else {
                            responseException = new HttpException(501, e);
                        }
                        httpRequestTask.callback.onError(responseException);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 任务构造器，根据 action 执行网络请求
     */
    public NetRequestTask(final ResponseHandler<RT> callback) {
        // The callable runs on the executor thread, not the main thread.
        future = new RequestFuture(new Callable<RT>() {
            @Override
            public RT call() throws Exception {
                // If the callback is not a BaseNetAction, this throws ClassCastException inside
                // the future, which reaches onError as code 4, error 501.
                BaseNetAction netAction = (BaseNetAction) (callback);
                String tag = "";
                {
                    // Builds a readable dump of the request params into tag, one "key : value"
                    // line each.
                    StringBuilder sb = new StringBuilder();
                    sb.append("requestParams = \n");
                    StringBuilder tempSB = null;
                    Iterator it = netAction.params.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        tempSB = StringUtil.newBuilder("").append(entry.getKey()).append(" : ").append(entry.getValue()).append("\n");
                        sb.append(tempSB);
                    }
                    tag = sb.toString();
                }

                String resultStr = null;
                HttpException requestException = null;
                int responsecode = -1;
                int timeout = netAction.timeout;
                BaseNetAction.Method method = netAction.method;
                Map params = netAction.params;
                String url = netAction.getUrl();
                boolean formBody = netAction.formBody;
                RequestConfig config = new RequestConfig(url, method, params, timeout, formBody);

                String requestUrl = config.url;
                netAction.setRequestUrl(requestUrl);
                try {
                    Request request = NetClient.buildRequest(config);
                    // execute() blocks the executor thread until a response or a failure.
                    Response response = NetClient.client.newCall(request).execute();
                    responsecode = response.code();
                    response.message();
                    if (response.isSuccessful()) {
                        // A null body becomes an empty string.
                        resultStr = response.body() != null ? response.body().string() : "";
                        requestException = null;
                    } else {
                        // Any status outside 200–299 becomes error 8899 with no cause.
                        requestException = new HttpException(8899);
                    }
                    response.close();
                } catch (Exception e) {
                    e.getMessage();
                    // Network and I/O failures also become 8899, but keep the exception as cause
                    // so that timeouts can be told apart below.
                    requestException = new HttpException(8899, e);
                }
                // Only an exact 200 is parsed, and the parsed value becomes the future's result.
                if (200 == responsecode) {
                    return callback.parseResponse(resultStr);
                }
                // A timeout becomes 408, carrying the URL and the status, which is -1 when no
                // response arrived.
                if (requestException != null && requestException.getCause() instanceof SocketTimeoutException) {
                    throw new HttpException(requestUrl, 408, responsecode);
                }
                // Any other recorded error is rethrown unchanged. For example, a 404 response was
                // recorded as 8899 above and leaves here as 8899.
                if (requestException instanceof HttpException) {
                    throw requestException;
                }
                if (responsecode == 404) {
                    throw new HttpException(requestUrl, 404, responsecode);
                }
                if (responsecode == 502) {
                    throw new HttpException(requestUrl, 502, responsecode);
                }
                // A successful status other than 200, such as 204, leaves requestException null
                // and ends here as error 100.
                throw new HttpException(requestUrl, 100, responsecode);
            }
        });
        // The callable captures the constructor argument, not this field, so setting the field
        // after building the future is fine.
        this.callback = callback;
    }

    /**
     * A FutureTask that reports its own completion. done() runs on whichever thread completed or
     * cancelled the task, so results are handed to mainHandler.
     */
    public class RequestFuture extends FutureTask<RT> {

        public RequestFuture(Callable<RT> tCallable) {
            super(tCallable);
        }

        @Override
        public void done() {
            super.done();
            RT result;
            try {
                // get() returns at once because done() runs only after completion. It rethrows
                // what call() threw, wrapped in ExecutionException, or throws
                // CancellationException if the task was cancelled.
                result = get();
            } catch (InterruptedException e) {
                mainHandler.obtainMessage(4, new TaskResult(NetRequestTask.this, e)).sendToTarget();
                e.printStackTrace();
                return;
            } catch (ExecutionException e) {
                mainHandler.obtainMessage(4, new TaskResult(NetRequestTask.this, e)).sendToTarget();
                e.printStackTrace();
                return;
            } catch (CancellationException e) {
                // Cancellation maps to code 3. Every other failure maps to code 4.
                mainHandler.obtainMessage(3, new TaskResult(NetRequestTask.this, e)).sendToTarget();
                e.printStackTrace();
                return;
            } catch (Exception e) {
                mainHandler.obtainMessage(4, new TaskResult(NetRequestTask.this, e)).sendToTarget();
                e.printStackTrace();
                return;
            }

            // Code 1 carries the parsed result, which is null if parseResponse returned null.
            mainHandler.obtainMessage(1, new TaskResult(NetRequestTask.this, result)).sendToTarget();
        }
    }

    /**
     * 结果封装
     *
     * @param <RT>
     */
    public static class TaskResult<RT> {
        /**
         * Each constructor sets only one of error or result.
         */
        public final NetRequestTask task;
        public Exception error;
        public RT result;

        public TaskResult(NetRequestTask task, RT result) {
            this.task = task;
            this.result = result;
        }

        public TaskResult(NetRequestTask task, Exception error) {
            this.task = task;
            this.error = error;
        }
    }

    /***************************任务状态判定******************************************************************************************************************************/
    public final boolean isCancelled() {
        // Checked on the main thread before results are delivered.
        return future.isCancelled() || cancelled.get();
    }
}
