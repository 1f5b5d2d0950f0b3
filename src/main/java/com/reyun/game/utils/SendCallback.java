package com.reyun.game.utils;

/**
 * The hook RequestSender runs when the receiver answers again after a failed send.
 */
public class SendCallback {
    private static volatile Runnable callback;

    public static void setCallback(Runnable onBackOnline) {
        callback = onBackOnline;
    }

    static void backOnline() {
        Runnable cb = callback;
        if (cb != null) {
            cb.run();
        }
    }
}
