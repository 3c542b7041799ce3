/*
 * Typed get and save helpers over one private preferences file; reads return the given default
 * when a key is missing, and saves use apply, so the disk write happens in the background.
 */
package com.app.devlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    /**
     * Every helper goes through this name, so all keys share one file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lvxi_pad", Context.MODE_PRIVATE);
    }

    public static boolean obtainBooleanData(Context context, String key, boolean defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return prefs(context).getBoolean(key, defValue);
    }

    public static String obtainData(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static long obtainLongData(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveLongData(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
