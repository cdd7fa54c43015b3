package com.zenvero.advista.util;

import android.content.SharedPreferences;

public class PreferenceUtils {
    public static SharedPreferences preferences;

    public static Object getValue(String key, Object defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getString(key, defValue != null ? defValue.toString() : null);
    }

    public static Object get(String key, Object defValue) {
        return getValue(key, defValue);
    }

    public static void putValue(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
