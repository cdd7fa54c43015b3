/*
 * Runs HTTP work with retries on one shared, lazily created ThreadPoolExecutor. submit wraps an
 * AbstractHttpTask in RetryableHttpTask, which calls execute until it returns true or the retry
 * budget runs out, sleeping with exponential backoff in between and reporting through the task's
 * HttpTaskCallback. Pool sizes and queue capacity come from the processor count, and threads come
 * from HttpThreadFactory. When the pool and queue are full, HttpRejectedExecutionHandler runs the
 * task on the thread that submitted it.
 */
package com.zenvero.advista.net;

import com.zenvero.advista.log.ALog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 专门用于处理 HTTP 请求的线程池管理器
 * 用于处理潜在耗时操作（HTTP 网络请求），使用线程池替代每次创建新线程的方式
 */
public class HttpThreadPoolManager {
    private static final String TAG = "HttpThreadPoolManager";

    /**
     * HTTP 任务接口
     */
    public interface HttpTask {
        /**
         * 执行 HTTP 任务
         *
         * @return 如果任务成功返回 true，失败返回 false
         */
        boolean execute();
    }

    /**
     * 任务回调接口
     */
    public interface HttpTaskCallback {
        /**
         * 任务失败时调用
         *
         * @param error 错误信息
         */
        void onFailure(Exception error);

        /**
         * 重试时调用
         *
         * @param retryCount 当前重试次数
         * @param maxRetries 最大重试次数
         */
        void onRetry(int retryCount, int maxRetries);
    }

    /**
     * 抽象 HTTP 任务类
     */
    public static abstract class AbstractHttpTask implements HttpTask {
        public final String name;
        /**
         * Used without null checks by onRetry, onFailure and the rejection path, so it must be
         * non-null.
         */
        public final HttpTaskCallback callback;

        public AbstractHttpTask(String name, HttpTaskCallback callback) {
            this.name = name;
            this.callback = callback;
        }
    }

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 8 processors give a core of 4, a maximum of 16 and a queue of 128, while 1
     * processor gives 2, 4 and 32. The executor fills core threads first, then the queue, and
     * starts threads beyond the core only once the queue is full.
     */
    public static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT + 1, 4));
    public static final int MAX_POOL_SIZE = Math.max(4, Math.min(CPU_COUNT * 2 + 1, 16));
    private static final int KEEP_ALIVE_TIME = 60; // 秒
    public static final int QUEUE_CAPACITY = MAX_POOL_SIZE * 8; // 容量

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed pool to other threads.
     */
    public static volatile HttpThreadPoolManager instance;
    public final ThreadPoolExecutor executor;

    private HttpThreadPoolManager() {
        this.executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(QUEUE_CAPACITY),
                new HttpThreadFactory(),
                new HttpRejectedExecutionHandler()
        );
        // 允许核心线程在空闲时超时，减少资源占用
        executor.allowCoreThreadTimeOut(true);

        ALog.debug(TAG, "HttpThreadPoolManager initialized: " +
                "CPU=" + CPU_COUNT +
                ", core=" + CORE_POOL_SIZE +
                ", max=" + MAX_POOL_SIZE +
                ", queue=" + QUEUE_CAPACITY);
    }

    public static HttpThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (HttpThreadPoolManager.class) {
                if (instance == null) {
                    instance = new HttpThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交 HTTP 任务到线程池
     *
     * @param task       要执行的 HTTP 任务
     * @param maxRetries 最大重试次数（0 表示不重试）
     */
    public final void submit(AbstractHttpTask task, int maxRetries) {
        RetryableHttpTask retryableTask = new RetryableHttpTask(task, maxRetries);
        try {
            // If execute itself throws, the task never runs and the failure goes straight to the
            // task's callback.
            executor.execute(retryableTask);
        } catch (Exception e) {
            ALog.logException(TAG, "Failed to execute task", e);
            task.callback.onFailure(e);
        }
    }

    /**
     * 带重试的任务包装器
     */
    public static class RetryableHttpTask implements Runnable {
        public final AbstractHttpTask task;
        public final int maxRetries;

        public RetryableHttpTask(AbstractHttpTask task, int maxRetries) {
            this.task = task;
            // Negative counts clamp to 0, meaning a single attempt. A maxRetries of 2 allows three
            // attempts, with onRetry(1,2) and onRetry(2,2) called before any onFailure.
            this.maxRetries = Math.max(0, maxRetries);
        }

        @Override
        public final void run() {
            // Retries sleep on the pool thread, so a retrying task keeps its worker busy for the
            // whole backoff. A false return and a thrown exception are handled alike, and
            // onFailure receives the last error.
            Exception lastError = null;
            int attempt = 0;
            for (; attempt <= maxRetries; attempt++) {
                try {
                    boolean success = task.execute();
                    if (success) {
                        ALog.debug(TAG, "Task succeeded: " + task.name +
                                " (attempts: " + (attempt + 1) + ")");
                        return;
                    } else {
                        lastError = new Exception("Task execution returned false");
                    }
                } catch (Exception e) {
                    lastError = e;
                    ALog.logException(TAG, "Task failed: " + task.name +
                            " (attempt: " + (attempt + 1) + ")", e);
                }
                // 如果不是最后一次尝试，等待后重试
                if (attempt < maxRetries) {
                    int retryCount = attempt + 1;
                    task.callback.onRetry(retryCount, maxRetries);
                    // 指数退避重试：1s, 2s, 4s, 8s...最大10s，并添加随机抖动
                    long baseDelay = Math.min(1000L * (1L << attempt), 10000L);
                    // 添加随机抖动 (0.8-1.2倍)
                    long jitter = (long)(baseDelay * 0.2 * (Math.random() * 2 - 1));
                    // Backoff doubles from 1 s and caps at 10 s: attempt 0 waits 1000 ms, attempt
                    // 3 waits 8000 ms, and attempt 4 would wait 16000 ms but is capped to 10000.
                    // Jitter adds up to 20 percent either way, so the first retry waits 800 to
                    // 1200 ms.
                    long retryDelay = baseDelay + jitter;
                    ALog.debug(TAG, "Retrying task: " + task.name +
                            " in " + retryDelay + "ms (retry " + retryCount + "/" + maxRetries + ")");
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops retrying; onFailure is still
                        // called with the last error.
                        Thread.currentThread().interrupt();
                        ALog.logException(TAG, "Retry interrupted", e);
                        attempt = retryCount;
                        break;
                    }
                } else {
                    break;
                }
            }
            // 所有重试都失败了
            ALog.error(TAG, "Task failed after " + (attempt + 1) +
                    " attempts: " + task.name);
            task.callback.onFailure(lastError != null ? lastError :
                    new Exception("Task failed after retries"));
        }
    }

    /**
     * 自定义线程工厂
     */
    public static class HttpThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        private HttpThreadFactory() {}

        @Override
        public final Thread newThread(Runnable r) {
            // Numbered names such as http-pool-1 identify pool threads; non-daemon threads keep
            // the process alive until their running tasks end.
            Thread thread = new Thread(r, "http-pool-" + threadCounter.getAndIncrement());
            thread.setDaemon(false); // 非守护线程，确保任务完成
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }

    /**
     * 被拒绝任务的处理策略
     */
    public static class HttpRejectedExecutionHandler implements RejectedExecutionHandler {
        private HttpRejectedExecutionHandler() {}

        @Override
        public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            ALog.error(TAG, "Task rejected: pool is full " +
                    "(active=" + executor.getActiveCount() +
                    ", queue=" + executor.getQueue().size() + ")");
            // 降级策略：如果线程池已关闭，不再执行；否则在当前线程执行（阻塞但保证执行）
            if (!executor.isShutdown()) {
                // Runs the task on the thread that called submit, blocking it for the whole task
                // including retry sleeps. After shutdown the task is dropped with only the log
                // entry and no callback.
                try {
                    r.run();
                } catch (Exception e) {
                    ALog.logException(TAG, "Failed to execute rejected task", e);
                    // 通知原始任务失败
                    if (r instanceof RetryableHttpTask) {
                        RetryableHttpTask retryableTask = (RetryableHttpTask) r;
                        // RetryableHttpTask.run catches task exceptions itself, so exceptions
                        // reaching here come mainly from its callback calls.
                        retryableTask.task.callback.onFailure(e);
                    }
                }
            }
        }
    }
}
