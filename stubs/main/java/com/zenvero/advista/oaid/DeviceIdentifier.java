/*
 * STAND-IN for the device identifier (OAID) library the SDK ships with: its entry point and the
 * cached client id (b) that DeviceUtils.getCookieId shares. Only the members the SDK calls.
 */
package com.zenvero.advista.oaid;

import android.app.Application;

public final class DeviceIdentifier {

    /** The client id, computed once by DeviceID.a. */
    public static volatile String b;

    /** Registers the library with the app; this stand-in has no vendor services to bind. */
    public static void register(Application application) {
    }
}
