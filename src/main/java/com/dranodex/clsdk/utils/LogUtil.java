package com.dranodex.clsdk.utils;

import android.util.Log;

/**
 * Logcat output of the channel SDK, under one tag.
 */
public final class LogUtil {
    private static final String TAG = "CLSingleSdk";

    private LogUtil() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
