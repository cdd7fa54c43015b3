package com.fl.saas.common.crash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.fl.saas.config.utils.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;
import stubs.flsaas.FlsaasRoutes;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Returns an empty array while the log directory does not exist yet, because listFiles gives
     * null then.
     */
    private static File[] crashFiles(Context context) {
        File[] files = new File(context.getCacheDir(), "ydsaas/crash/log").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void savesSdkCrashesUploadsAndRemovesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceUtil.init(context);
        DeviceUtil.appId = "app-1";
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The handler keeps whatever default handler is set when init runs and passes every crash
        // on to it, so the recording handler must be installed before init.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        StandInServer server = StandInServer.start();
        try {
            CrashHandler handler = CrashHandler.getInstance();
            handler.init(context);
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

            Throwable other = new IllegalStateException("host crash");
            other.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.host.Main", "run", "Main.java", 1)});
            // No stack frame of this throwable lies in com.fl.saas, so it is passed on but no
            // crash file is written.
            handler.uncaughtException(Thread.currentThread(), other);
            assertEquals(0, crashFiles(context).length);

            Throwable sdk = new IllegalStateException("sdk crash");   // thrown here, in com.fl.saas
            handler.uncaughtException(Thread.currentThread(), sdk);
            // Both crashes reached the earlier handler. Saving a crash log never swallows the
            // exception.
            assertEquals(2, passedOn.size());
            assertSame(sdk, passedOn.get(1));
            File[] files = crashFiles(context);
            assertEquals(1, files.length);
            assertTrue(files[0].getName().matches("crash\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.txt"));
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
            assertTrue(saved.getString("crashMsg").contains("sdk crash"));

            FlsaasRoutes.register(server);
            CrashHandler.CRASH_LOG_URL = server.url("/log/crash_log");
            handler.uploadCrashLog();
            // The upload runs off the test thread. This polls for up to 10 s (500 × 20 ms), idling
            // the main looper so posted callbacks run. The files are deleted only after the
            // upload.
            for (int i = 0; i < 500 && crashFiles(context).length > 0; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            assertEquals(0, crashFiles(context).length);
            StandInServer.Request request = server.requests().get(0);
            assertEquals("POST", request.method);
            assertEquals("2.8.9", request.header("sdkVersion"));
            assertEquals("4.4", request.header("apiVersion"));
            assertEquals("28907", request.header("sdkVersionCode"));
            // The body is encrypted JSON. Its snake_case keys carry the same values as the
            // camelCase keys of the saved file.
            JSONObject sent = new JSONObject(FlsaasRoutes.decrypt(request.text()));
            assertEquals(saved.getString("crashTime"), sent.getString("crash_time"));
            assertEquals(saved.getString("crashMsg"), sent.getString("crash_msg"));
            assertEquals(context.getPackageName(), sent.getString("bundle"));
            assertEquals("app-1", sent.getString("app_id"));
            assertEquals("2.8.9", sent.getString("sdk_version"));

            handler.uncaughtException(Thread.currentThread(), new RuntimeException("again"));
            assertEquals(1, crashFiles(context).length);
            handler.removeCrashLog(context);
            assertEquals(0, crashFiles(context).length);
        } finally {
            // Puts the earlier default handler back so CrashHandler does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(previous);
            server.stop();
        }
    }
}
