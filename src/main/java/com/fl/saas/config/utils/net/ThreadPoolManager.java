/*
 * Process-wide singleton executor: tasks run on a bounded ThreadPoolExecutor, and tasks it rejects
 * are parked in an unbounded queue from which a dedicated thread resubmits them, so addTask does
 * not drop work. A separate scheduled pool runs delayed tasks.
 */
package com.fl.saas.config.utils.net;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static final int WORK_QUEUE_CAPACITY = 128;// 工作队列
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors(); // 当前cpu核数
    /**
     * With 4 cores the pool keeps 4 threads, grows to 9 and queues 128, so the 138th task pending
     * at once is the first one rejected into mQueue.
     */
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2 + 1; // 最大线程数量
    private static final long KEEP_ALIVE_TIME = 60; // 非核心线程空闲存活时间
    private final ScheduledExecutorService mScheduledExecutorService;
    private final ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Unbounded, so put in addRejectedTask does not block the thread whose execute call was
     * rejected.
     */
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();//线程队列
    public Runnable coreThread = new Runnable() {
        Runnable run = null;

        @Override
        public void run() {
            while (true) {
                try {
                    run = null;
                    // Resubmitting can be rejected again, which puts the task back into mQueue, so
                    // the loop keeps retrying until the pool has room; an interrupt only skips one
                    // round.
                    run = mQueue.take();//take 从阻塞队列中移除一个值
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (run != null) {
                    //pool 线程池
                    mThreadPoolExecutor.execute(run);
                }
            }
        }
    };

    private ThreadPoolManager() {
        // 创建线程池 ，设定 核心线程数量，线程池最大线程数量，其他多余线程空闲的存活时间，时间单位，工作队列
        mScheduledExecutorService = Executors.newScheduledThreadPool(CORE_POOL_SIZE);
        mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(WORK_QUEUE_CAPACITY), (runnable, executor) -> {

            addRejectedTask(runnable);
        });
        // The constructor is private and called only by Holder, so one dispatcher thread is
        // started.
        new Thread(coreThread).start();//启动从队列中取出被拒绝任务的分发线程
    }

    private void addRejectedTask(Runnable runnable) {
        if (runnable != null) {
            try {
                mQueue.put(runnable);//put 往阻塞往队列里面添加元素
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取线程池helper 对象
     */
    public static ThreadPoolManager getInstance() {
        // Holder is initialized on the first call, and class initialization creates the instance
        // once even with concurrent callers.
        return Holder.INSTANCE;
    }

    /**
     * 添加一个任务
     */
    public void addTask(Runnable runnable) {
        if (runnable != null) {
            try {
                mThreadPoolExecutor.execute(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除一个任务
     */
    public void removeTask(Runnable runnable) {
        if (runnable != null) {
            try {
                // Removal succeeds only while the task is waiting, either in the pool's work queue
                // or in mQueue; a running task is not stopped.
                mThreadPoolExecutor.remove(runnable);
                mQueue.remove(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void schedule(Runnable runnable, long delay, TimeUnit timeunit) {
        // Delayed tasks use their own pool and bypass the rejection queue.
        mScheduledExecutorService.schedule(runnable, delay, timeunit);
    }

    private static final class Holder {
        //单例
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }
}
