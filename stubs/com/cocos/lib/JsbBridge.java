// Stand-in for the Cocos engine's script bridge (com.cocos.lib.JsbBridge), whose script side is
// native. Messages to script are logged and kept; sendToNative plays the script side.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JsbBridge {
    public interface ICallback {
        void onScript(String arg, String msg);
    }

    private static ICallback callback;
    /** Every message sent to script, as {event, message}, oldest first. */
    public static final List<String[]> SENT = new ArrayList<>();

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static synchronized void sendToScript(String arg, String msg) {
        Log.i("JsbBridge", "to script: " + arg + " " + msg);
        SENT.add(new String[]{arg, msg});
    }

    /** Script sends an event to Java; nothing happens before a callback is set, as in the engine. */
    public static void sendToNative(String arg, String msg) {
        Log.i("JsbBridge", "from script: " + arg + " " + msg);
        if (callback != null) {
            callback.onScript(arg, msg);
        }
    }

    /** The last message sent to script for the event, or null. */
    public static synchronized String lastSent(String arg) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            if (SENT.get(i)[0].equals(arg)) return SENT.get(i)[1];
        }
        return null;
    }
}
