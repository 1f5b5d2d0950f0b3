/*
 * Empty AppLifecycleListener whose four proxy lifecycle hooks do nothing, so a subclass overrides
 * only the application events it needs.
 */
package com.dranodex.clsdk.adapter;

import android.content.Context;
import android.content.res.Configuration;

import com.dranodex.clsdk.base.AppLifecycleListener;

public class CLAppAdapter implements AppLifecycleListener {
    @Override
    public void onProxyCreate() {

    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }
}
