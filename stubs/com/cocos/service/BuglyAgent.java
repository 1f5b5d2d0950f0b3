// Stand-in for the Cocos engine's crash-report service (com.cocos.service.BuglyAgent): no crash
// service is reached; each call is logged.
package com.cocos.service;

import android.util.Log;

public final class BuglyAgent {
    private static final String TAG = "BuglyAgent";

    private BuglyAgent() {
    }

    public static void init(String appId, String channel, String version) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channel + " version=" + version);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void log(String log) {
        Log.i(TAG, "log " + log);
    }

    public static void postException(int category, String name, String reason, String stack) {
        Log.i(TAG, "postException " + category + " " + name + ": " + reason + "\n" + stack);
    }
}
