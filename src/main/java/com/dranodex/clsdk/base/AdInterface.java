package com.dranodex.clsdk.base;

import android.app.Activity;

import com.dranodex.clsdk.bean.Advertise;
import com.dranodex.clsdk.listener.CLAppDialogClickListener;

/**
 * What an ad plugin offers. CLSingleAd hands its calls to the plugin that PluginHandler's params
 * name; results come back through the CLInitListener given to CLSingleSdk.init.
 */
public interface AdInterface {
    boolean isSupportMethod(String methodName);

    void loadVideoAd(Activity activity, Advertise advertise);

    void showVideoAd(Activity activity, Advertise advertise);

    int showOpenOrInstallAppDialog(Activity activity, CLAppDialogClickListener listener);
}
