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
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
