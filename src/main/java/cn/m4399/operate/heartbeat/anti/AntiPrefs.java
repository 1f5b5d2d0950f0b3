/*
 * Stores one integer per uid in a private preferences file and offers read, overwrite, increment
 * and wipe. Every call first fetches the preferences from the application context; while that
 * context is missing, reads give 0 and writes are dropped.
 */
package cn.m4399.operate.heartbeat.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.support.AlContext;

final class AntiPrefs {
    static int readTime(String uid) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return 0;
        return prefs.getInt(uid, 0);
    }

    static void clearAll() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        prefs.edit().clear().apply();
    }

    /**
     * Adds onto the stored value, with an absent key counting as 0: a stored 30 plus 15 leaves 45.
     */
    static void addTime(String uid, int addedValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        int time = prefs.getInt(uid, 0);
        time = time + addedValue;
        prefs.edit().putInt(uid, time).apply();
    }

    private static SharedPreferences getPrefs() {
        Context appContext = AlContext.appContext();
        if (appContext == null) return null;

        return appContext.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    static void putTime(String uid, int time) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        prefs.edit().putInt(uid, time).apply();
    }
}
