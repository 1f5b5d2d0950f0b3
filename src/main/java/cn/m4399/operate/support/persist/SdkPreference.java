package cn.m4399.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.support.AlContext;

/**
 * The SDK's preferences: one shared file for the static get/set, and named files by instance().
 */
public class SdkPreference {
    static final String NAME = "m4399_operate_preference";

    private static SharedPreferences preferences(String name) {
        return AlContext.appContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        return preferences(NAME);
    }

    public static String get(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static int get(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static float get(String key, float defaultValue) {
        return preferences().getFloat(key, defaultValue);
    }

    public static void set(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void set(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void set(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }

    public static void rm(String key) {
        preferences().edit().remove(key).apply();
    }

    public static Store instance(String name) {
        return new Store(preferences(name));
    }

    /**
     * A named preference file. A put returns the editor, which the caller applies.
     */
    public static class Store {
        private final SharedPreferences preferences;

        Store(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public SharedPreferences.Editor putFloat(String key, float value) {
            return preferences.edit().putFloat(key, value);
        }

        public float getFloat(String key, float defaultValue) {
            return preferences.getFloat(key, defaultValue);
        }
    }
}
