package com.reyun.game.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * The module's handler on the main looper.
 */
class MainHandler extends Handler {
    MainHandler(Looper looper) {
        super(looper);
    }
}
