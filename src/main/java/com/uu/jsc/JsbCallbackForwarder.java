/*
 * Bridge callback that hands each script message and its data to JsbCaller.call.
 */
package com.uu.jsc;

import com.cocos.lib.JsbBridge;

class JsbCallbackForwarder implements JsbBridge.ICallback {
    JsbCallbackForwarder() {
    }

    @Override
    public void onScript(String arg, String msg) {
        JsbCaller.call(arg, msg);
    }
}
