package com.reyun.game.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.reyun.game.common.EventPacker;

/**
 * Takes the receiver's clock (msg.obj, ms) from GetTimeCallback, so event times follow it.
 */
class TimeHandler extends Handler {
    TimeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        EventPacker.setServerTime((Long) msg.obj);
    }
}
