/*
 * Queues log records in a LogDatabase and uploads them in batches over HTTP. init has to run
 * first: it stores the application context, opens the database and starts a one-thread scheduler
 * that runs upload 3 seconds later and then 5 seconds after each run ends. saveLog inserts rows.
 * upload checks the report URL and the active network, reads the pending rows, posts them as one
 * JSON document built by buildPayload, and deletes those rows only in the success callback. The
 * volatile sending flag is shared by the scheduler thread and the HTTP callbacks and keeps a new
 * upload from starting while a request is outstanding.
 */
package com.zenvero.advista.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import com.zenvero.advista.database.LogDatabase;
import com.zenvero.advista.net.HttpUtil;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogManager {
    public ScheduledExecutorService scheduler;
    public LogDatabase database;
    public Context context;
    public volatile boolean sending = false;
    
    /**
     * Double-checked locking needs volatile so that another thread cannot see a reference to a
     * LogManager that is not fully built.
     */
    public static volatile LogManager instance;
    
    /**
     * The same Runnable is used for the periodic schedule and for the extra run queued after a
     * large batch.
     */
    public final Runnable uploadTask = this::upload;
    
    private LogManager() {
    }
    
    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * The synchronized lock covers only this method body, and the HTTP callbacks run after it
     * returns, so the sending flag is what spans the whole request.
     */
    public final synchronized void upload(){
        // Without a URL, database or context the rows stay stored and are tried again on the next
        // scheduled run.
        if (TextUtils.isEmpty(Constant.logReportUrl)) return;
        if (database == null) return;
        if (context == null) return;
        
        // Only upload while a network transport is available
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return;
            
            Network network = cm.getActiveNetwork();
            if (network == null) return;
            
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) return;
            
            boolean hasNetwork = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
            
            if (!hasNetwork) return;
        } catch (Exception e) {
            return;
        }
        
        // Set before the query so that a run arriving while the callbacks are still pending
        // returns here; every exit path below has to clear it, or no upload would start again.
        if (sending) return;
        sending = true;
        
        try {
            ArrayList<LogBean> pending = database.queryLogs();

            // With nothing pending the flag is cleared at once, because no callback will run to
            // clear it.
            if (pending.isEmpty()) {
                sending = false;
                return;
            }
            
            HttpUtil.LogPostRequestBuilder builder = new HttpUtil.LogPostRequestBuilder(Constant.logReportUrl);
            String content = buildPayload(pending);
            builder.body = content != null ? content : "{}";
            
            builder.successCallback = response -> {
                try {
                    for (LogBean bean : pending) {
                        database.deleteLog(bean._id);
                    }
                    // A batch of 50 or more rows means more may be waiting, so another upload is
                    // queued at once instead of waiting for the fixed delay.
                    if (pending.size() >= 50 &&
                            database != null && scheduler != null && !scheduler.isShutdown()) {
                        scheduler.execute(uploadTask);
                    }
                } catch (Exception e) {
                    LogUtils.reportErrorAsync("LogManager", e);
                } finally {
                    sending = false;
                }
            };
            
            // On failure the rows are not deleted, so the same rows are sent again on a later run.
            builder.failureCallback = (code, err) -> sending = false;
            
            builder.execute();
        } catch (Exception e) {
            sending = false;
            LogUtils.reportErrorAsync("LogManager", e);
        }
    }
    
    public final void init(Context context) {
        try {
            // Keeping the application context, not the caller's, avoids holding a short-lived
            // Context such as an Activity.
            this.context = context.getApplicationContext();
            database = new LogDatabase(this.context);
            // Calling init again replaces the scheduler, so only one periodic upload loop runs.
            // shutdownNow interrupts the old loop.
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
            }
            scheduler = Executors.newScheduledThreadPool(1);
            scheduler.scheduleWithFixedDelay(
                    uploadTask,
                    3, 5, TimeUnit.SECONDS
            );
        } catch (Exception e) {
            LogUtils.reportErrorAsync("LogManager", e);
        }
    }
    
    public final void saveLog(String content) {
        try {
            if (database != null) {
                // The database is null until init succeeds, and records saved before then are not
                // kept.
                database.insertLog(content);
                return;
            }

            ALog.error("ADVISTA", "LogDatabase is not initialized");
        } catch (Exception e) {
            // Not reported through LogUtils: the report would be saved here again and fail the same way
            ALog.logException("ADVISTA", "Failed to save log", e);
        }
    }
    
    /**
     * Produces {"__topic__":"1","__source__":appid,"__logs__":[...]}. Each row is parsed as a JSON
     * object, and a row that fails to parse is added as a plain string, so it is still sent. If
     * the cached appid is null, org.json's put removes __source__ from the output.
     */
    public static String buildPayload(ArrayList<LogBean> logs) {
        JSONObject logJson = new JSONObject();
        JSONArray logItems = new JSONArray();
        try {
            logJson.put("__topic__", "1");
            String appid = DeviceUtils.cache.get("appid");
            logJson.put("__source__", appid);
            for (LogBean bean : logs) {
                try {
                    JSONObject item = new JSONObject(bean.content);
                    logItems.put(item);
                } catch (Exception e) {
                    ALog.logException("ADVISTA", "Failed to parse log content as JSON: " + bean.content, e);
                    logItems.put(bean.content);
                }
            }
            logJson.put("__logs__", logItems);
        } catch (Exception e) {
            LogUtils.reportErrorAsync("LogManager", e);
        }
        return logJson.toString();
    }
}
