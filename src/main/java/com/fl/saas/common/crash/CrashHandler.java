/*
 * Installs a process-wide uncaught-exception handler that turns a crash's stack trace into a small
 * JSON record, writes it to a file in the app cache directory, and then passes the crash on to the
 * handler that was installed before. Later, uploadCrashLog reads each saved file on a pool thread,
 * builds an upload record with app and device fields, encrypts it and posts it. The file is
 * deleted when the request reports either success or error. init must run first, because the
 * context used for the log path is stored there. A private flag makes each of init, uploadCrashLog
 * and removeCrashLog act only on its first call.
 */
package com.fl.saas.common.crash;

import android.content.Context;

import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.utils.AesUtils;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.net.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常捕获类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Each log file is named FILE_NAME, then the second-precision timestamp from
     * getCurrentTimeBySecond, then FILE_NAME_SUFFIX, so one crash gives one file.
     */
    public static final String FILE_NAME = "crash";
    public static final String FILE_NAME_SUFFIX = ".txt";
    /**
     * 崩溃日志上报地址
     */
    public static String CRASH_LOG_URL = "http://tracker.example/log/crash_log";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static CrashHandler sInstance;
    private Context mContext;
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private boolean isInit = false;
    private boolean isUpload = false;
    private boolean isRemoveLog = false;

    private CrashHandler() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null context or a repeat call is ignored, so mDefaultCrashHandler holds the handler that
     * was in place before this instance, never this instance itself.
     */
    public void init(Context context) {
        if (isInit || context == null) {
            return;
        }
        mContext = context;
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        isInit = true;
    }

    /**
     * The record is written first and any failure is caught, so the chaining step below always
     * runs. Forwarding to the previous handler keeps the platform's normal crash handling. If
     * there was no previous handler, the process is killed so the app still ends.
     */
    @Override public void uncaughtException(Thread t, Throwable e) {
        try {
            dumpExceptionToSDCard(translateJsonStr(e));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        e.printStackTrace();
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * A record is saved only if its JSON text contains "com.fl.saas", that is, when the stack
     * trace passes through this package's classes. Other crashes are dropped. The directory is
     * created on demand.
     */
    private void dumpExceptionToSDCard(JSONObject infoJson) {
        try {
            if (infoJson == null || !infoJson.toString().contains("com.fl.saas")) {
                return;
            }
            File file = new File(getPath(mContext));
            if (!file.exists()) {
                file.mkdirs();
            }
            String currentTimeBySecond = getCurrentTimeBySecond();
            final String path = file.getPath() + File.separator + FILE_NAME + currentTimeBySecond + FILE_NAME_SUFFIX;
            File mCurrentLogFile = new File(path);
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(mCurrentLogFile)));
            pw.println(infoJson.toString());
            pw.close();
            LogcatUtil.i("save crash logs");
        } catch (Exception e) {
            LogcatUtil.e("dump crash info failed: " + e.getMessage());
        }
    }

    /**
     * A new SimpleDateFormat is made per call. The same string serves both the file name and the
     * crashTime field.
     */
    public String getCurrentTimeBySecond() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * isUpload is set before the task is queued, so later calls return even if queueing fails.
     * Inside the task, each file's lines are joined without separators. println wrote the JSON on
     * one line, so joining them returns that line unchanged. Non-empty content goes to
     * requestUploadCrash. A failure on one file is logged and the loop moves on to the next file.
     */
    public void uploadCrashLog() {
        if (isUpload) {
            return;
        }
        isUpload = true;
        try {
            ThreadPoolManager.getInstance().addTask(() -> {
                File file = new File(getPath(mContext));
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            try {
                                String line;
                                StringBuilder sb = new StringBuilder();
                                InputStream is = new FileInputStream(f);
                                InputStreamReader isr = new InputStreamReader(is);
                                BufferedReader br = new BufferedReader(isr);
                                while ((line = br.readLine()) != null) {
                                    sb.append(line);
                                }
                                if (sb.length() > 0) {
                                    requestUploadCrash(sb, f);
                                }
                                is.close();
                            } catch (Exception e) {
                                LogcatUtil.e("request upload crash failed: " + e.getMessage());
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            LogcatUtil.e(e.getMessage());
        }
    }

    /**
     * If the stored text is not valid JSON, nothing is sent and the file stays. Otherwise
     * crashTime and crashMsg are copied into snake_case fields. app_version joins the version name
     * and code with an underscore, e.g. "1.2" and 12 give "1.2_12". The record is AES-encrypted
     * before posting.
     */
    private void requestUploadCrash(StringBuilder sb, File f) throws JSONException {
        JSONObject jsonObject = strToJson(sb.toString());
        if (jsonObject != null) {
            String crash_time = jsonObject.optString("crashTime");
            String crash_msg = jsonObject.optString("crashMsg");
            JSONObject uploadJson = new JSONObject();
            uploadJson.put("crash_time", crash_time);
            uploadJson.put("crash_msg", crash_msg);
            uploadJson.put("bundle", DeviceUtil.getMyPackageName());
            uploadJson.put("app_version", DeviceUtil.getVersionName() + "_" + DeviceUtil.getVersionCode());
            uploadJson.put("sdk_version", "2.8.9");
            uploadJson.put("app_id", DeviceUtil.appId);
            uploadJson.put("device_info", DeviceUtil.getDeviceInfo());
            String data = AesUtils.encrypt(uploadJson.toString());
            AdHttpUtils.getInstance().doPost(CRASH_LOG_URL, data, new HttpCallbackStringListener() {
                @Override public void onSuccess(String result) {
                    if (f != null) {
                        f.delete();
                    }
                }

                @Override public void onError(Exception e) {
                    if (f != null) {
                        f.delete();
                    }
                }

                @Override public void onJump(String url) {

                }
            });
        }
    }

    /**
     * Returns null instead of throwing, so requestUploadCrash can skip a malformed file.
     */
    private JSONObject strToJson(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * printStackTrace writes the full trace, including causes, into the in-memory stream. Closing
     * a ByteArrayOutputStream keeps its bytes, so toString still works afterwards. The result has
     * the form {"crashTime": time, "crashMsg": trace}.
     */
    private JSONObject translateJsonStr(Throwable e) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject();
        String currentTimeBySecond = getCurrentTimeBySecond();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            e.printStackTrace(new PrintStream(out));
        } finally {
            out.close();
        }
        String outStr = out.toString();
        jsonObject.put("crashTime", currentTimeBySecond);
        jsonObject.putOpt("crashMsg", outStr);

        return jsonObject;
    }

    /**
     * Deletes every entry directly inside the log directory, and only on the first call with a
     * non-null context. Errors are swallowed. It uses the context passed in, not the one stored by
     * init.
     */
    public void removeCrashLog(Context context) {
        if (context == null) {
            return;
        }
        if (isRemoveLog) {
            return;
        }
        isRemoveLog = true;
        try {
            File file = new File(getPath(context));
            if (file.exists()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File temp : listFiles) {
                        if (temp != null && temp.exists()) {
                            temp.delete();
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * For a cache directory path P, the result is "P/ydsaas/crash/log/". The trailing slash is
     * dropped when File parses it.
     */
    String getPath(Context context) {
        StringBuilder sb = new StringBuilder().append(context.getCacheDir().getPath());
        return sb.append("/ydsaas/crash/log/").toString();
    }
}
