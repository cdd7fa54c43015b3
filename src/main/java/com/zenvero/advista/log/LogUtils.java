/*
 * Builds JSON report records for SDK stages, errors and crashes and hands them to
 * LogManager.saveLog for batched upload. Each record carries stage, status and ecode as strings,
 * plus device fields from DeviceUtils or fields the caller supplies. Most builders do the work on
 * the TasksManager executor, and before saving they drop a record whose stage, status and ecode
 * match a rule for the app version in appVersionRules or for "1.8.3" in sdkVersionRules. fillRules
 * loads those maps from "prefix:stage,status,ecode" strings. Crash records skip the filters and
 * are saved only when the current thread's stack includes a com.zenvero.advista class.
 */
package com.zenvero.advista.log;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenvero.advista.entity.ErrorMsg;
import com.zenvero.advista.tasksmanager.TasksManager;
import com.zenvero.advista.ut.Constant;
import com.zenvero.advista.util.DeviceUtils;
import com.zenvero.advista.util.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUtils {
    /**
     * Keys have the form "version:stage:status:ecode". The values are empty marker objects, and
     * only whether a key is present matters.
     */
    public static final HashMap<String, LogFilterRule> sdkVersionRules = new HashMap<>();
    public static final HashMap<String, LogFilterRule> appVersionRules = new HashMap<>();
    /**
     * The two isFilteredBy lookups hold this lock. fillRules takes none, so code that fills the
     * shared maps has to hold it to keep those reads consistent.
     */
    public static final Object rulesLock = new Object();
    
    public static class LogFilterRule {
    }

    /**
     * With stage 1, status 0 and ecode 0 fixed, the detail branch (which needs ecode 1) is never
     * taken, so the record always uses getDeviceInfoWithTags.
     */
    public static void reportStartup(Application application){
        Context context = application;
        int stage = 1;
        int status = 0;
        int ecode = 0;
        // Runs off the caller's thread. Any exception, including one from DeviceUtils or the
        // filters, is swallowed, and the record is silently lost.
        TasksManager.getInstance().executor.execute(() -> {
            try {
                JSONObject json;
                if(stage == 1 && status == 0 && ecode == 1){
                    json = DeviceUtils.getDeviceInfoJsonDetail(context,0);
                }else{
                    json = DeviceUtils.getDeviceInfoWithTags(context);
                }
                json.put("stage",""+stage);
                json.put("status",""+status);
                json.put("ecode",""+ecode);
                if(!isFilteredByAppVersion(stage,status,ecode,context) && !isFilteredBySdkVersion(stage,status,ecode)) {
                    LogManager.getInstance().saveLog(json.toString());
                }
            }catch(Exception ignored){}
        });
    }

    public static void reportStage(Context context, int stage, int status, int ecode, String errMsg) {
        TasksManager.getInstance().executor.execute(() -> {
            try {
                JSONObject json;
                // Picks the device-info source from the triple. For example, 6,2,0 uses
                // getDeviceInfo(context, 1); 1,0,1 uses getDeviceInfoJsonDetail(context, 2); 1,0,0
                // uses getDeviceInfoJson; and anything else, such as 3,1,5, uses
                // getDeviceInfo(context, 0).
                if (stage == 6 && status == 2 && ecode != 2) {
                    json = DeviceUtils.getDeviceInfo(context, 1);
                } else if (stage == 1 && status == 0 && ecode == 1) {
                    json = DeviceUtils.getDeviceInfoJsonDetail(context, 2);
                } else if (stage == 1 && status == 0 && ecode == 0) {
                    json = DeviceUtils.getDeviceInfoJson(context);
                } else {
                    json = DeviceUtils.getDeviceInfo(context, 0);
                }

                json.put("stage", "" + stage);
                json.put("status", "" + status);
                json.put("ecode", "" + ecode);
                // errMsg is added only when it is non-null and non-empty.
                if (!TextUtils.isEmpty(errMsg)) {
                    json.put("errMsg", "" + errMsg);
                }
                if (!isFilteredByAppVersion(stage,status,ecode,context) && !isFilteredBySdkVersion(stage,status,ecode)) {
                    LogManager.getInstance().saveLog(json.toString());
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * The fixed triple 1,0,1 matches the detail branch, so the record uses
     * getDeviceInfoJsonDetail(context, 0). The duration is stored as the string field "dtime".
     */
    public static void reportDuration(Context context, long duration){
        int stage = 1;
        int status = 0;
        int ecode = 1;
        TasksManager.getInstance().executor.execute(() -> {
            try {
                JSONObject json;
                if(stage == 1 && status == 0 && ecode == 1){
                    json = DeviceUtils.getDeviceInfoJsonDetail(context,0);
                }else{
                    json = DeviceUtils.getDeviceInfoWithTags(context);
                }
                json.put("stage",""+stage);
                json.put("status",""+status);
                json.put("ecode",""+ecode);
                json.put("dtime",""+duration);
                if(!isFilteredByAppVersion(stage,status,ecode,context) && !isFilteredBySdkVersion(stage,status,ecode)) {
                    LogManager.getInstance().saveLog(json.toString());
                }
            }catch(Exception ignored){}
        });
    }

    /**
     * With ecode fixed at 2 the detail condition is false, so the device data comes from
     * getDeviceInfoWithTags.
     */
    public static void reportFailure(Context context,String errMsg){
        int stage = 1;
        int status = 0;
        int ecode = 2;
        TasksManager.getInstance().executor.execute(() -> {
            try {
                JSONObject json;
                if(stage == 1 && status == 0 && ecode == 1){
                    json = DeviceUtils.getDeviceInfoJsonDetail(context,0);
                }else{
                    json = DeviceUtils.getDeviceInfoWithTags(context);
                }
                json.put("stage",""+stage);
                json.put("status",""+status);
                json.put("ecode",""+ecode);
                if(!TextUtils.isEmpty(errMsg)){
                    json.put("errMsg",errMsg);
                }
                if(!isFilteredByAppVersion(stage,status,ecode,context) && !isFilteredBySdkVersion(stage,status,ecode)) {
                    LogManager.getInstance().saveLog(json.toString());
                }
            }catch(Exception ignored){}
        });
    }

    public static void reportSuccess(Context context){
        int stage = 1;
        int status = 2;
        int ecode = 0;
        TasksManager.getInstance().executor.execute(() -> {
            try {
                JSONObject json = DeviceUtils.getDeviceInfo(context,1);
                json.put("stage",""+stage);
                json.put("status",""+status);
                json.put("ecode",""+ecode);
                if(!isFilteredByAppVersion(stage,status,ecode,context) && !isFilteredBySdkVersion(stage,status,ecode)) {
                    LogManager.getInstance().saveLog(json.toString());
                }
            }catch(Exception ignored){}
        });
    }

    /**
     * The caller's JSONObject is changed in place here and again later on the executor thread. If
     * codeToMessages has no entry for errCode, put with null removes any existing errMsg.
     */
    public static void reportErrorCode(Context context,JSONObject json,int errCode){
        int stage = 7;
        int status = 3;
        int ecode = 2;
        try {
            json.put("errMsg", ErrorMsg.codeToMessages.get(errCode));
        }catch(Exception ignored){}
        reportWithParams(context,stage,status,ecode,json);
    }

    public static void reportFailedUrls(Context context,List<String> urls){
        int stage = 7;
        int status = 3;
        int ecode = 2;
        try {
            JSONObject json = new JSONObject();
            // A null urls list makes String.join throw, which is caught here, so nothing is
            // reported.
            json.put("failUrls",String.join(",", urls));
            reportWithParams(context,stage,status,ecode,json);
        }catch(Exception ignored){}
    }

    /**
     * Adds no device data: the saved record is the caller's fields plus stage, status and ecode,
     * all written on the executor thread into the caller's own object.
     */
    public static void reportWithParams(Context context,int stage,int status,int ecode,JSONObject json){
        TasksManager.getInstance().executor.execute(() -> {
            try {
                json.put("stage",""+stage);
                json.put("status",""+status);
                json.put("ecode",""+ecode);
                if(0 != 0){
                    json.put("errCode",""+0);
                }
                if(!isFilteredByAppVersion(stage,status,ecode,context) && !isFilteredBySdkVersion(stage,status,ecode)) {
                    LogManager.getInstance().saveLog(json.toString());
                }
            }catch(Exception ignored){}
        });
    }

    /**
     * Runs on the calling thread. reportErrorAsync is the way to move it onto the executor.
     */
    public static void reportCrash(String tag,Throwable throwable){
        try {
            // Only report when the current call stack passes through SDK classes
            StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
            boolean isFromSdk = false;
            for (StackTraceElement element : stackTraces) {
                // The scan stops at the first frame whose class name starts with the SDK package
                // prefix.
                if (element.getClassName().startsWith("com.zenvero.advista")) {
                    isFromSdk = true;
                    break;
                }
            }
            if (!isFromSdk) return;
            JSONObject json = new JSONObject();
            json.put("class", tag);
            // Concatenating with "" turns a null into the text "null", so these fields are always
            // present.
            json.put("oaid", "" + DeviceUtils.getOaid());
            json.put("appid",""+ DeviceUtils.cache.get("appid"));
            json.put("sdkver", "1.8.3");
            json.put("make", ""+ DeviceUtils.getMake());
            json.put("model", ""+Build.MODEL);
            json.put("brand",""+Build.BRAND);
            json.put("osv", ""+ Build.VERSION.RELEASE);
            json.put("itime",""+Utils.formatTimestamp(System.currentTimeMillis()));

            String stackTrace = Utils.getStackTraceSummary(throwable);
            if (!TextUtils.isEmpty(stackTrace)) {
                // Keeps at most the first 1024 characters. A 1500-character summary is saved as
                // characters 0 to 1023.
                String finalStackTrace = stackTrace.length() > 1024 ? stackTrace.substring(0, 1024) : stackTrace;
                json.put("errMsg", finalStackTrace);
            }

            // Stage 100 marks crash records, which never go through the version filters.
            json.put("stage","100");
            json.put("status","0");
            json.put("ecode","0");
            LogManager.getInstance().saveLog(json.toString());
        }catch(Exception ignored){
        }
    }

    public static void reportDebug(Context context, int status, int ecode, String debugMsg) {
        // When debug logging is off, nothing is queued at all. Records that are queued use stage
        // 101.
        if (!Constant.debugLogEnabled) return;
        int stage = 101;
        TasksManager.getInstance().executor.execute(() -> {
            try {
                JSONObject json = DeviceUtils.getDeviceInfo(context,0);
                json.put("stage",""+stage);
                json.put("status",""+status);
                json.put("ecode",""+ecode);
                if(!TextUtils.isEmpty(debugMsg)){
                    json.put("debugMsg",""+debugMsg);
                }
                if (!isFilteredByAppVersion(stage, status, ecode, context) && !isFilteredBySdkVersion(stage,status,ecode)) {
                    LogManager.getInstance().saveLog(json.toString());
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Parses entries of the form "prefix:stage,status,ecode" into keys "prefix:stage:status:ecode".
     */
    public static void fillRules(JSONArray dataArray,HashMap<String,LogFilterRule> rules){
        if (dataArray == null) return;
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                String item = dataArray.getString(i);
                // Example: "2.0.1:1,0,2" splits into "2.0.1" and "1,0,2" and is stored under
                // "2.0.1:1:0:2". An entry with another colon, such as "a:b:1,0,0", gives three
                // parts and is skipped. A non-integer field, including one with spaces, throws and
                // is skipped. A repeated key replaces the earlier rule.
                if (item == null || !item.contains(":")) continue;

                String[] parts = item.split(":");
                if (parts.length != 2) continue;

                String hash = parts[0];
                String[] tagParts = parts[1].split(",");
                if (tagParts.length != 3) continue;

                int stage = Integer.parseInt(tagParts[0]);
                int status = Integer.parseInt(tagParts[1]);
                int ecode = Integer.parseInt(tagParts[2]);
                LogFilterRule rule = new LogFilterRule();
                rules.put(hash+":"+stage+":"+status+":"+ecode, rule);
            }catch (Exception ignored){}
        }
    }

    public static boolean isFilteredBySdkVersion(int stage,int status,int errCode){
        try {
            // The SDK version in the key is the literal "1.8.3", the same value reportCrash writes
            // as sdkver.
            String key = "1.8.3:"+stage+":"+status+":"+errCode;
            synchronized (rulesLock) {
                if(sdkVersionRules.containsKey(key)){
                    return true;
                }
            }
        }catch (Exception e){
            reportErrorAsync("LogUtils", e);
        }
        return false;
    }
    public static boolean isFilteredByAppVersion(int stage,int status,int errCode,Context context){
        try {
            // A null context or an empty app version never filters a record.
            if(context == null) return false;
            String appVersion = DeviceUtils.getAppVersion(context);
            if (TextUtils.isEmpty(appVersion)) return false;
            String key = appVersion+":"+stage+":"+status+":"+errCode;
            synchronized (rulesLock) {
                if(appVersionRules.containsKey(key)){
                    return true;
                }
            }
        }catch (Exception e){
            // A failure here becomes a crash record through reportErrorAsync. reportCrash does not
            // call the filters, so this does not loop back.
            reportErrorAsync("LogUtils", e);
        }
        return false;
    }

    public static void reportEvent(Context context, int stage, int status, int ecode, JSONObject json) {
        reportWithParams(context, stage, status, ecode, json);
    }

    /**
     * Queues reportCrash on the executor, so the caller does not wait on the JSON and DeviceUtils
     * work. Its stack check then sees the executor thread's stack.
     */
    public static void reportErrorAsync(String tag, Throwable e) {
        TasksManager.getInstance().executor.execute(() -> {
            reportCrash(tag,e);
        });
    }
  
}
