package com.dranodex.clsdk.adapter;

import android.app.Activity;

import com.dranodex.clsdk.base.JointInterface;
import com.dranodex.clsdk.bean.Order;
import com.dranodex.clsdk.bean.UserExtraData;
import com.dranodex.clsdk.listener.CLInitListener;

/**
 * Empty defaults. isSupportMethod returns false for every name until a subclass overrides it.
 */
public class CLJointAdapter implements JointInterface {

    /**
     * Starts the channel's own SDK during CLSingleSdk.init; true when the plugin reports the init
     * to the listener itself. The default has nothing to start.
     */
    public boolean init(Activity activity, CLInitListener listener) {
        return false;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void onPrePay(Activity activity) {

    }

    @Override
    public void pay(Activity activity, Order order) {

    }

    @Override
    public void submitExtraData(Activity activity, UserExtraData data) {

    }

    @Override
    public void login(Activity activity) {

    }

    public void logout(Activity activity) {

    }
}
