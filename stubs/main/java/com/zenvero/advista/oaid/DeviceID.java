/*
 * STAND-IN for the device identifier (OAID) library: DeviceID.a gives the app's client id,
 * a random UUID made once and kept in the library's own preferences.
 */
package com.zenvero.advista.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceID {

    public static String a(Context context) {
        return kept(context, "client_id");
    }

    /** A random UUID made once under the key and kept in the library's own preferences. */
    static String kept(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
