package com.dranodex.clsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.dranodex.clsdk.base.AppLifecycleListener;
import com.dranodex.clsdk.crash.CrashHandler;
import com.dranodex.clsdk.utils.LogUtil;
import com.reyun.game.sdk.Tracking;

/**
 * The manifest's application. Loads the channel params, installs the crash handler, starts the
 * tracking module (app key "tracking_app_key", channel "sub_package_id") and hands the
 * application calls to the game's hooks, the class named by "app_proxy" in the config.
 */
public class CLSingleApplication extends Application {
    private AppLifecycleListener proxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PluginHandler.getInstance().load(base);
        String name = (String) PluginHandler.getInstance().getParams().get("app_proxy");
        try {
            proxy = (AppLifecycleListener) Class.forName(name).getDeclaredConstructor().newInstance();
            proxy.onProxyAttachBaseContext(base);
        } catch (Exception e) {
            LogUtil.e("app_proxy not loaded: " + name + " " + e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this);
        Tracking.initWithKeyAndChannelId(this, (String) PluginHandler.getInstance().getParams().get("tracking_app_key"),
                (String) PluginHandler.getInstance().getParams().get("sub_package_id"));
        if (proxy != null) proxy.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) proxy.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        if (proxy != null) proxy.onProxyTerminate();
        Tracking.exitSdk();
        super.onTerminate();
    }
}
