package com.zenvero.advista.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;
import android.provider.Settings;

import com.zenvero.advista.sdk.AdConfig;
import com.zenvero.advista.sdk.AdvistaServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DeviceUtilsTest extends AdvistaServerTest {

    @Test
    public void deviceInfoDescribesTheDevice() throws Exception {
        // The SDK reads this value through Robolectric's settings store.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("success", init("advista-demo", new AdConfig.Builder().build()));

        JSONObject info = DeviceUtils.getDeviceInfoJsonDetail(app, 0);
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("a1b2c3", info.getString("androidId"));
        // This is a fixed version string and must change with the SDK's version.
        assertEquals("1.8.3", info.getString("sdkver"));
        assertEquals("advista-demo", info.getString("appid"));
        // optString gives "" when bootMark is absent, which matches bootId() on systems without
        // the file.
        assertEquals(bootId(), info.optString("bootMark"));
    }

    @Test
    public void privacySwitchesKeepIdsOutOrUseTheHostsOwn() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AdConfig config = new AdConfig.Builder().setCanGetAndroidId(false).setCanGetGeo(false)
                .setAndroidId("host-android-id").build();
        assertEquals("success", init("advista-demo", config));

        JSONObject info = DeviceUtils.getDeviceInfoJsonDetail(app, 0);
        assertEquals("host-android-id", info.getString("androidId"));
        assertFalse(info.has("geo"));
    }

    @Test
    public void withoutPersonalRecommendNoIdIsCollected() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Personal recommendation off removes androidId and oaId even though ANDROID_ID is set,
        // but non-identifying fields such as model stay.
        assertEquals("success", init("advista-demo", new AdConfig.Builder().setUsePersonalRecommend(false).build()));

        JSONObject info = DeviceUtils.getDeviceInfoJsonDetail(app, 0);
        assertFalse(info.has("androidId"));
        assertFalse(info.has("oaId"));
        assertEquals(Build.MODEL, info.getString("model"));
    }

    @Test
    public void imeiLookupsThatFailLeaveTheAndroidIdToBeRead() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // This test does not call init, so it sets the preferences the SDK reads itself.
        PreferenceUtils.preferences = app.getSharedPreferences("jiasdk_local_data", 0);
        int sdk = Build.VERSION.SDK_INT;
        // before Android O the IMEI is looked up, and without the phone-state permission it comes back empty
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            JSONObject info = DeviceUtils.getDeviceInfoJsonDetail(app, 0);
            assertFalse(info.has("imei"));
            assertEquals("a1b2c3", info.optString("androidId"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The boot id the native library reads, "" where the system has none. */
    private static String bootId() {
        try {
            // The file ends with a newline, hence the trim.
            return new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/random/boot_id")), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
