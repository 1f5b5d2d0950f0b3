package com.dranodex.clsdk.base;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks the proxy application calls on the app's own class (CLAppAdapter subclass).
 */
public interface AppLifecycleListener {
    void onProxyCreate();

    void onProxyTerminate();

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyAttachBaseContext(Context base);
}
