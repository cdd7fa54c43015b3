/*
 * STAND-IN for the device identifier (OAID) library the SDK ships with: its entry point, the
 * cached client id (b) that DeviceUtils.getCookieId shares, and the device's OAID (getOAID).
 * The OAID stands in for the phone vendor's identifier service: a random UUID made once and kept
 * in the library's own preferences, as DeviceID.a does for the client id. Only the members the SDK calls.
 */
package com.zenvero.advista.oaid;

import android.app.Application;
import android.content.Context;

public final class DeviceIdentifier {

    /** The client id, computed once by DeviceID.a. */
    public static volatile String b;

    /** Registers the library with the app; this stand-in has no vendor services to bind. */
    public static void register(Application application) {
    }

    /** The device's OAID, as the vendor's identifier service answers it. */
    public static String getOAID(Context context) {
        return DeviceID.kept(context, "oaid");
    }
}
