package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.bean.Statistics;
import com.dranodex.clsdk.utils.LogUtil;
import com.reyun.game.sdk.AccountType;
import com.reyun.game.sdk.Tracking;

/**
 * Analytics events of the game: custom events, role registration and role login, handed to the
 * tracking module (the role id is its account id; gender and age are not known here).
 */
public final class CLSingleData {
    private static final CLSingleData INSTANCE = new CLSingleData();

    public static CLSingleData getInstance() {
        return INSTANCE;
    }

    public void onCustomEvent(Activity activity, Statistics statistics) {
        LogUtil.i("CLSingleData onCustomEvent " + statistics);
        Tracking.setEvent(statistics.getCustomEvent());
    }

    public void onRegister(Activity activity, Statistics statistics) {
        LogUtil.i("CLSingleData onRegister " + statistics);
        Tracking.setRegisterWithAccountID(statistics.getUserID(), null, AccountType.UNKNOWN, null, statistics.getServerId(), statistics.getRoleName());
    }

    public void onLogin(Activity activity, Statistics statistics) {
        LogUtil.i("CLSingleData onLogin " + statistics);
        Tracking.setLoginWithAccountID(statistics.getUserID(), statistics.getRoleLevel(), statistics.getServerId(), statistics.getRoleName(), AccountType.UNKNOWN, null);
    }
}
