package com.talnobex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talnobex.appsdkdex.WMCustomPrivateController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** DeviceUtils answers from the device: SIM operator, network, screen and build. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceUtilsTest {

    /**
     * Builds a connected NetworkInfo of the given type. The type name is set by field because
     * getConnectType may read the name as well as the type.
     */
    private static NetworkInfo network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    @Test
    public void gettersAnswerFromTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // The controller is static and outlives other tests. Null here leaves the phone-state
        // choice to the granted permissions alone.
        ConstantInfo.privateController = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Five digits split as MCC "460" (the first three) and MNC "01" (the rest), as the getMcc
        // and getMnc assertions below expect.
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        // a 5-digit operator code (China Unicom)
        assertEquals("46001", DeviceUtils.getOperator(app));
        // The operator type is pinned to 3 for this operator code.
        assertEquals(3, DeviceUtils.getOperatorType(app));
        assertEquals("460", DeviceUtils.getMcc(app));
        assertEquals("01", DeviceUtils.getMnc(app));
        String mac = DeviceUtils.getMacAddress(app);
        // The check accepts either the bare 12-digit placeholder or a colon-separated upper-case
        // MAC, so the test holds whichever form the platform answers.
        assertTrue(mac, mac.matches("020000000000|([0-9A-F]{2}:){5}[0-9A-F]{2}"));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        // With phone state allowed, a mobile network on LTE answers 4. Wi-Fi answers 100, whatever
        // the telephony network type is.
        assertEquals(4, DeviceUtils.getConnectType(app));
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        assertEquals(100, DeviceUtils.getConnectType(app));

        // The xhdpi qualifier gives density 2.0, so 360 dp by 640 dp becomes 720 by 1280 pixels.
        assertEquals(720, DeviceUtils.getWindowWidth(app));
        assertEquals(1280, DeviceUtils.getWindowHeight(app));
        // The dp getters answer half a dp above the qualifier's 360 and 640. The tolerance of 0.01
        // keeps that half.
        assertEquals(360.5f, DeviceUtils.getWindowWidthDp(app), 0.01f);
        assertEquals(640.5f, DeviceUtils.getWindowHeightDp(app), 0.01f);
        assertEquals(2.0f, DeviceUtils.getDeviceDensity(app), 0.01f);
        assertEquals("720x1280", DeviceUtils.getDeviceResolution(app, true));
        assertEquals(2, DeviceUtils.getDeviceOrientation(app));
        assertEquals(1, DeviceUtils.getDeviceType(app));
        assertEquals(Build.MANUFACTURER, DeviceUtils.getDeviceManufacturer());
        assertEquals(Build.MODEL, DeviceUtils.getDeviceModel());
        assertEquals(Build.BRAND, DeviceUtils.getDeviceVendor());
        assertEquals(Build.FINGERPRINT, DeviceUtils.getDeviceFingerprint());
        assertEquals(Build.BOARD, DeviceUtils.getDeviceBoard());
    }

    @Test
    public void meidFallsBackToTheAndroidIdWhenTheDeviceIdIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID set here is the value the fallback must return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The flag is static and may already be set by an earlier test; resetting it makes the
        // first getMEID run its check again.
        DeviceUtils.isCheckedMeid = false;
        // without the phone-state permission the device id call throws a SecurityException
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals("a1b2c3d4", DeviceUtils.getMEID(app));
        // The second call must give the same answer after the first has run the check.
        assertEquals("a1b2c3d4", DeviceUtils.getMEID(app));
    }

    @Test
    public void mobileConnectTypeNeedsThePhoneStateTheAppAllows() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        ConstantInfo.privateController = null;
        // Phone state is granted and the controller is null, so EDGE answers 2.
        assertEquals(2, DeviceUtils.getConnectType(app));
        ConstantInfo.privateController = new WMCustomPrivateController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }
        };
        // A controller that refuses phone state turns the same mobile network into 0, even though
        // the permission is granted.
        assertEquals(0, DeviceUtils.getConnectType(app));
        // Reset so that later tests do not inherit the refusing controller.
        ConstantInfo.privateController = null;
    }
}
