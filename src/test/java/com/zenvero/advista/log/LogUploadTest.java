package com.zenvero.advista.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteFullException;

import com.zenvero.advista.AdvistaCrashHandler;
import com.zenvero.advista.database.LogDatabase;
import com.zenvero.advista.sdk.AdvistaServerTest;
import com.zenvero.advista.ut.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.advista.AdvistaRoutes;

public class LogUploadTest extends AdvistaServerTest {
    private Thread.UncaughtExceptionHandler hostHandler;

    @Before
    public void initSdk() throws Exception {
        // The SDK init installs its own default handler. The host's handler is kept so it can be
        // put back after each test.
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals("success", init("advista-demo", null));
    }

    @After
    public void restoreHostHandler() {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    @Test
    public void eventsAreUploadedAsLz4AndDeletedAfter200() throws Exception {
        LogUtils.reportStage(app, 6, 0, 0, "bid sent");

        await(() -> uploaded().contains("\"errMsg\":\"bid sent\""));
        String uploads = uploaded();
        assertTrue(uploads.contains("\"__source__\":\"advista-demo\""));
        assertTrue(uploads.contains("\"stage\":\"1\",\"status\":\"0\",\"ecode\":\"0\""));
        // the reply's rule "1.8.3:1,2,0" keeps the init success event out
        assertFalse(uploads.contains("\"stage\":\"1\",\"status\":\"2\",\"ecode\":\"0\""));
        // An upload answered with 200 removes the sent logs from the database, which ends up
        // empty.
        await(() -> LogManager.getInstance().database.queryLogs().isEmpty());
    }

    @Test
    public void eventsStayWhileTheLogStoreRefuses() throws Exception {
        String logStore = Constant.logReportUrl;
        // Points uploads at a path the server does not serve, so uploads are refused.
        Constant.logReportUrl = server.url("/advista/no-such-store");
        LogUtils.reportStage(app, 6, 0, 0, "kept");
        await(() -> server.requests().stream().anyMatch(r -> r.path.equals("/advista/no-such-store")));

        // The refused upload leaves the event in the database. The message shows the count if the
        // check fails.
        assertTrue(String.valueOf(LogManager.getInstance().database.queryLogs().size()),
                contentOf(LogManager.getInstance().database.queryLogs()).contains("kept"));
        // Restoring the store lets the kept event go up on a later attempt. The next wait proves
        // it is sent once the store accepts.
        Constant.logReportUrl = logStore;
        await(() -> uploaded().contains("\"errMsg\":\"kept\""));
    }

    @Test
    public void anSdkCrashIsLoggedAndPassedOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        // Replaces the handler the crash handler passes on to, so passed-on crashes are collected
        // instead of reaching the test runner.
        AdvistaCrashHandler.instance.defaultHandler = (t, e) -> passedOn.add(e);
        RuntimeException sdkCrash = crash("com.zenvero.advista.mob.view.SplashAdView");
        RuntimeException hostCrash = crash("com.example.host.MainActivity");

        for (RuntimeException e : new RuntimeException[] {sdkCrash, hostCrash}) {
            Thread t = new Thread(() -> {
                throw e;
            });
            t.start();
            // join lets each thread's uncaught exception be handled before the assertions run.
            t.join();
        }

        // Both crashes are passed on, but only the one thrown from an SDK class is logged as stage
        // 100.
        assertEquals(2, passedOn.size());
        await(() -> uploaded().contains("\"stage\":\"100\""));
        assertTrue(uploaded().contains("SplashAdView"));
        assertFalse(uploaded().contains("com.example.host.MainActivity"));
    }

    @Test
    public void quotesAndLineBreaksReachTheLogStoreAsJson() throws Exception {
        String said = "say \"hi\"\nin C:\\ads";
        LogUtils.reportStage(app, 6, 0, 0, said);

        await(() -> uploaded().contains("say"));
        List<String> errMsgs = new ArrayList<>();
        for (String upload : AdvistaRoutes.logUploads(server)) {
            JSONArray logs = new JSONObject(upload).getJSONArray("__logs__");
            for (int i = 0; i < logs.length(); i++) {
                errMsgs.add(logs.getJSONObject(i).optString("errMsg"));
            }
        }
        // The message is read back through a JSON parser. This proves the quote, line break and
        // backslash were escaped and come back unchanged.
        assertTrue(errMsgs.toString(), errMsgs.contains(said));
    }

    @Test
    public void aLogThatCannotBeSavedIsNotReportedOverAndOver() throws Exception {
        final AtomicInteger crashReports = new AtomicInteger();
        LogDatabase store = LogManager.getInstance().database;
        // Every insert fails as a full database. Inserts of stage 100 content are counted, because
        // those would be crash reports about the failed save.
        LogManager.getInstance().database = new LogDatabase(app) {
            @Override
            public synchronized void insertLog(String content) {
                if (content.contains("\"stage\":\"100\"")) {
                    crashReports.incrementAndGet();
                }
                throw new SQLiteFullException("database or disk is full");
            }
        };
        try {
            LogManager.getInstance().saveLog("{\"stage\":\"6\"}");
            // Gives any report raised by the failed save time to run. Any such report would show
            // in the count.
            Thread.sleep(500);
            assertEquals(0, crashReports.get());
        } finally {
            LogManager.getInstance().database = store;
        }
    }

    private static RuntimeException crash(String className) {
        // A one-frame stack makes the thrower's class the only thing that decides SDK or host.
        // "com.example.host.MainActivity" gives the message "boom in MainActivity".
        RuntimeException e = new IllegalStateException("boom in " + className.substring(className.lastIndexOf('.') + 1));
        e.setStackTrace(new StackTraceElement[] {new StackTraceElement(className, "onDraw", "X.java", 42)});
        return e;
    }

    private String uploaded() {
        return String.join("\n", AdvistaRoutes.logUploads(server));
    }

    private static String contentOf(List<LogBean> logs) {
        StringBuilder all = new StringBuilder();
        for (LogBean bean : logs) {
            all.append(bean.content);
        }
        return all.toString();
    }
}
