package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.bean.UserExtraData;
import com.dranodex.clsdk.utils.LogUtil;

/**
 * Login, exit and role data, handed to the joint plugin; its results reach the CLInitListener.
 */
public final class CLSingleJoint {
    private static final CLSingleJoint INSTANCE = new CLSingleJoint();

    public static CLSingleJoint getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        LogUtil.i("CLSingleJoint login");
        PluginHandler.getInstance().getJoint().login(activity);
    }

    public void exit(Activity activity) {
        LogUtil.i("CLSingleJoint exit");
        PluginHandler.getInstance().getJoint().exit(activity);
    }

    public void submitExtraData(Activity activity, UserExtraData data) {
        LogUtil.i("CLSingleJoint submitExtraData " + data);
        PluginHandler.getInstance().getJoint().submitExtraData(activity, data);
    }
}
