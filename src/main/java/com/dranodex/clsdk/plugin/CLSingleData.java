package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.bean.Statistics;
import com.dranodex.clsdk.utils.LogUtil;

/**
 * Analytics events of the game: custom events, role registration and role login.
 */
public final class CLSingleData {
    private static final CLSingleData INSTANCE = new CLSingleData();

    public static CLSingleData getInstance() {
        return INSTANCE;
    }

    public void onCustomEvent(Activity activity, Statistics statistics) {
        LogUtil.i("CLSingleData onCustomEvent " + statistics);
    }

    public void onRegister(Activity activity, Statistics statistics) {
        LogUtil.i("CLSingleData onRegister " + statistics);
    }

    public void onLogin(Activity activity, Statistics statistics) {
        LogUtil.i("CLSingleData onLogin " + statistics);
    }
}
