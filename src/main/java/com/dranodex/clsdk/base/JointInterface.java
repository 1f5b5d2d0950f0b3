package com.dranodex.clsdk.base;

import android.app.Activity;

import com.dranodex.clsdk.bean.Order;
import com.dranodex.clsdk.bean.UserExtraData;

/**
 * What a joint (login and pay channel) plugin offers. CLSingleJoint hands its calls to the plugin
 * that PluginHandler's params name.
 */
public interface JointInterface {
    boolean isSupportMethod(String methodName);

    void exit(Activity activity);

    void onPrePay(Activity activity);

    void pay(Activity activity, Order order);

    void submitExtraData(Activity activity, UserExtraData data);

    void login(Activity activity);
}
