package com.dranodex.clsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one key of a named SharedPreferences file.
 */
public final class PreferencesUtil {
    private PreferencesUtil() {
    }

    private static SharedPreferences prefs(Context ctx, String file) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String file, String key, boolean def) {
        return prefs(ctx, file).getBoolean(key, def);
    }

    public static String getString(Context ctx, String file, String key, String def) {
        return prefs(ctx, file).getString(key, def);
    }

    public static void putBoolean(Context ctx, String file, String key, boolean value) {
        prefs(ctx, file).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context ctx, String file, String key, String value) {
        prefs(ctx, file).edit().putString(key, value).apply();
    }
}
