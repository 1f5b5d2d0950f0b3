package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.base.JointInterface;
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

    /**
     * A channel with an exit of its own (isSupportMethod("exit")) handles it; otherwise the game's
     * listener gets onGameExit. Posted to the UI thread, as script calls come from its own thread
     * and both may show a dialog.
     */
    public void exit(final Activity activity) {
        LogUtil.i("CLSingleJoint exit");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JointInterface joint = PluginHandler.getInstance().getJoint();
                if (joint.isSupportMethod("exit")) {
                    joint.exit(activity);
                } else {
                    CLSingleSdk.getInstance().getInitListener().onGameExit();
                }
            }
        });
    }

    public void submitExtraData(Activity activity, UserExtraData data) {
        LogUtil.i("CLSingleJoint submitExtraData " + data);
        PluginHandler.getInstance().getJoint().submitExtraData(activity, data);
    }
}
