/*
 * Default AdInterface that does nothing: it reports every method as unsupported, loads and shows
 * no ads, and returns 0 from the app dialog call; subclasses override only what their ad platform
 * needs.
 */
package com.dranodex.clsdk.adapter;

import android.app.Activity;

import com.dranodex.clsdk.base.AdInterface;
import com.dranodex.clsdk.bean.Advertise;
import com.dranodex.clsdk.listener.CLAppDialogClickListener;

/**
 * 可以继承此方法 也可以选择性重写不同广告平台回调接口
 *
 */
public class CLAdAdapter implements AdInterface {

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void loadVideoAd(Activity activity, Advertise advertise) {

    }

    @Override
    public void showVideoAd(Activity activity, Advertise advertise) {

    }

    @Override
    public int showOpenOrInstallAppDialog(Activity activity, CLAppDialogClickListener listener) {
        return 0;
    }
}
