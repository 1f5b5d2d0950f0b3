package com.uu.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Small helpers for script events.
 */
public final class CommonTools {
    private CommonTools() {
    }

    /** Puts the text on the clipboard; posted to the UI thread, as script calls come from its own. */
    public static void copy(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }
}
