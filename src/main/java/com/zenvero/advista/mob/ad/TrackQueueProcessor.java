/*
 * Delivers tracking URLs from four queues (deep-link failure, deep-link success, exposure, click)
 * on a shared scheduler, with retries. A process-wide instance starts a loop that polls at most
 * one entry per queue every 1000 ms and sends it with a GET request. On failure, the entry is
 * requeued with exponential backoff until its age or retry limit runs out. Each entry that ends,
 * sent or not, releases its URL from inFlightUrls and counts toward its batch, whose listener is
 * told once all expected URLs have finished.
 */
package com.zenvero.advista.mob.ad;

import com.zenvero.advista.log.LogUtils;
import com.zenvero.advista.net.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrackQueueProcessor {

    public final ConcurrentLinkedQueue deepLinkFailQueue = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue deepLinkSuccessQueue = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue exposureQueue = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue clickQueue = new ConcurrentLinkedQueue<>();
    
    /**
     * A URL is removed from here on each terminal outcome (success, 4xx, or retry/age limit), but
     * never when its entry is only requeued.
     */
    public final Set inFlightUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());
    
    public final AtomicBoolean running = new AtomicBoolean(false);
    
    /**
     * Pool of at least two threads, more on devices with more processors.
     */
    public final ScheduledExecutorService scheduler = 
        Executors.newScheduledThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    /**
     * Flips running to true before the first pass, which runs synchronously inside the
     * constructor; without that, processAllQueues would return at once and never schedule itself.
     */
    private TrackQueueProcessor() {
        if (running.compareAndSet(false, true)) {
            processAllQueues();
        }
    }

    /**
     * Holder idiom: INSTANCE, and with it the polling loop, is created on first access to this
     * holder class.
     */
    public static class TrackQueueProcessorHolder {
        public static final TrackQueueProcessor INSTANCE = new TrackQueueProcessor();

        private TrackQueueProcessorHolder() {}
    }

    /**
     * Each pass handles at most one entry per queue, in a fixed order. The finally block schedules
     * the next pass 1000 ms later even if this pass throws, for as long as running stays true.
     */
    public final void processAllQueues() {
        if (!running.get()) {
            return;
        }
        
        try {
            processQueue(deepLinkFailQueue);
            processQueue(deepLinkSuccessQueue);
            processQueue(exposureQueue);
            processQueue(clickQueue);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TrackQueueProcessor", e);
        } finally {
            if (running.get()) {
                scheduler.schedule(this::processAllQueues, 1000, TimeUnit.MILLISECONDS);
            }
        }
    }

    public final void processQueue(ConcurrentLinkedQueue queue) {
        try {
            TrackData trackData = (TrackData) queue.poll();
            if (trackData != null) {
                long now = System.currentTimeMillis();

                // An entry still backing off goes to the tail, so entries queued behind it are
                // polled first on later passes.
                if (now < trackData.nextRetryAtMillis) {
                    // 未到重试时间，放回队列等待下一轮
                    queue.offer(trackData);
                    return;
                }
                
                // Limits are checked before sending. With the default maxRetries of 3, sends
                // happen at retryCount 0, 1 and 2, and an entry requeued with retryCount 3 is
                // finished here, unsent, once its backoff expires.
                if ((now - trackData.createdAtMillis) >= trackData.maxAgeMillis
                        || trackData.retryCount >= trackData.maxRetries) {
                    // 超过最大重试次数或超过上报最大时间，移除URL跳过
                    String url = trackData.url;
                    inFlightUrls.remove(url);
                    // 通知batch中的单个URL已完成（跳过状态也视为完成）
                    onTrackFinished(trackData);
                    return;
                }
                
                // 执行发送
                sendTrack(trackData, queue);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TrackQueueProcessor", e);
        }
    }

    public final void sendTrack(TrackData trackData, ConcurrentLinkedQueue queue) {
        try {
            String url = trackData.url;
            // 使用HttpUtil进行GET请求
            HttpUtil.GetRequestBuilder builder = new HttpUtil.GetRequestBuilder(url);
            // This class handles retries through scheduleRetry, so the builder's own maxRetries is
            // set to 0.
            builder.maxRetries = 0;
            builder.runOnMainThread = false;
            builder.successCallback = responseBody -> onSendSuccess(trackData, queue, responseBody);
            builder.failureCallback = (statusCode, responseData) -> onSendFailure(trackData, queue, statusCode, responseData);
            builder.execute();

        } catch (Exception e) {
            LogUtils.reportErrorAsync("TrackQueueProcessor", e);
            scheduleRetry(trackData, queue);
        }
    }

    public final void onSendSuccess(TrackData trackData, Queue queue, String responseBody) {
        try {
            trackData.sent = true;
            // 发送完成，移除URL
            String url = trackData.url;
            inFlightUrls.remove(url);
            // 通知监听器（它会处理删除操作）
            onTrackFinished(trackData);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TrackQueueProcessor", e);
            scheduleRetry(trackData, queue);
        }
    }

    public final void onSendFailure(TrackData trackData, Queue queue, int statusCode, String responseData) {
        try {
            // Client errors from 400 to 499 end the entry as failed, with no retry.
            if (statusCode >= 400 && statusCode < 500) {
                // 400~499，不重试，直接丢弃，视为上报失败
                trackData.sent = false;
                // 上报失败，移除URL
                String url = trackData.url;
                inFlightUrls.remove(url);
                // 通知监听器（它会处理删除操作）
                onTrackFinished(trackData);
            } else if (statusCode == 302) {
                // 重新放回队列
                queue.offer(trackData);
            } else {
                // 其他情况：上报失败，重试本次上报
                scheduleRetry(trackData, queue);
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("TrackQueueProcessor", e);
            scheduleRetry(trackData, queue);
        }
    }

    /**
     * Either finishes the entry as unsent once a limit is reached, or bumps retryCount and
     * requeues it with a doubled delay: retryCount 1 waits 2 s, 2 waits 4 s, 3 waits 8 s.
     */
    public final void scheduleRetry(TrackData trackData, Queue queue) {
        trackData.sent = false;
        long maxAgeMillis = trackData.maxAgeMillis;
        // 检查是否超时和最大重试次数
        if ((System.currentTimeMillis() - trackData.createdAtMillis) >= maxAgeMillis 
            || trackData.retryCount >= trackData.maxRetries) {
            // 重试次数超过上限或者超过最大时间，移除URL
            String url = trackData.url;
            inFlightUrls.remove(url);
            // 通知监听器（它会处理删除操作）
            onTrackFinished(trackData);
            return;
        }

        // 递增重试次数
        trackData.retryCount++;
        // 计算下次重试延时（秒）
        long delaySeconds = (long) (Math.pow(2.0, trackData.retryCount) * 1);
        // 计算下次重试的绝对时间戳（毫秒）
        long nextRetryTimeMillis = System.currentTimeMillis() + (delaySeconds * 1000);
        trackData.nextRetryAtMillis = nextRetryTimeMillis;
        // 重新加入队列末尾（先进先出）
        queue.offer(trackData);
    }
    
    /**
     * Per-batch progress, changed only under its own monitor in onTrackFinished.
     */
    public static class BatchInfo {
        // 本次batch的总URL数
        public final int expectedCount;
        // 已完成的URL数（成功+失败）
        public int completedCount = 0;
        // 完成监听器
        public BatchCompleteListener listener;
        // 所有URL是否都发送成功
        public boolean allSent = true;
        // 未发送成功的URL列表
        public final ArrayList failedUrls = new ArrayList<>();
        
        public BatchInfo(int expectedCount) {
            this.expectedCount = expectedCount;
        }
    }
    
    /**
     * Maps batchId to BatchInfo; an entry is removed once its batch completes.
     */
    public final ConcurrentHashMap batches = new ConcurrentHashMap<>();
    
    public final void onTrackFinished(TrackData trackData) {
        String batchId = trackData.batchId;
        // Entries without a batch id, or whose batch is not in batches, are ignored.
        if (batchId == null) return;
        
        BatchInfo info = (BatchInfo) batches.get(batchId);
        if (info == null) return;
        
        // 加锁保证batch状态变更的线程安全
        synchronized (info) {
            info.completedCount++;
            
            if (!trackData.sent) {
                info.allSent = false;
                info.failedUrls.add(trackData.url);
            }
            
            // With expectedCount 3, the listener fires on the third finished entry; allSent is
            // false if any of the three ended unsent, and failedUrls lists those URLs.
            if (info.completedCount >= info.expectedCount) {
                // 全部完成：通知监听器并从batches中移除
                BatchCompleteListener listener = info.listener;
                if (listener != null) {
                    listener.onBatchComplete(trackData.batchId, info.allSent, info.failedUrls);
                }
                batches.remove(trackData.batchId);
            }
        }
    }
    
    public static class TrackData {
        // 目标URL
        public String url;
        // 批次ID
        public String batchId;
        // 是否已成功发送
        public boolean sent = false;
        // 已重试次数
        public int retryCount;
        // 创建时间（毫秒时间戳）
        public long createdAtMillis;
        // 最大重试次数
        public int maxRetries = 3;
        // 自创建起允许上报的最长时间（毫秒）
        public long maxAgeMillis;
        // 监测类型
        public int type;
        // 下次重试的绝对时间戳(毫秒)
        public long nextRetryAtMillis;
        
        /**
         * Both timestamps start at construction, so a new entry is due at once and its age limit
         * counts from this moment.
         */
        public TrackData() {
            this.createdAtMillis = System.currentTimeMillis();
            this.nextRetryAtMillis = this.createdAtMillis;
        }
    }
    
    public interface BatchCompleteListener {
        void onBatchComplete(String batchId, boolean allSuccess, List failedUrls);
    }
}
