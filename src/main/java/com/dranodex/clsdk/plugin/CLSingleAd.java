package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.bean.Advertise;
import com.dranodex.clsdk.utils.LogUtil;

/**
 * Rewarded video ads, handed to the ad plugin; its results reach the CLInitListener.
 */
public final class CLSingleAd {
    private static final CLSingleAd INSTANCE = new CLSingleAd();

    public static CLSingleAd getInstance() {
        return INSTANCE;
    }

    public void loadVideoAd(Activity activity, Advertise advertise) {
        LogUtil.i("CLSingleAd loadVideoAd " + advertise);
        PluginHandler.getInstance().getAd().loadVideoAd(activity, advertise);
    }

    public void showVideoAd(Activity activity, Advertise advertise) {
        LogUtil.i("CLSingleAd showVideoAd " + advertise);
        PluginHandler.getInstance().getAd().showVideoAd(activity, advertise);
    }
}
