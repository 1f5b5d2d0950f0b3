package com.reyun.game.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the home key the player leaves the game: records still waiting in the store are sent now.
 */
class HomeBtnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Tracking.isSdkExit && "homekey".equals(intent.getStringExtra("reason"))) {
            Tracking.sendFailureRecord(SendRecordTask.PRIORITY);
        }
    }
}
