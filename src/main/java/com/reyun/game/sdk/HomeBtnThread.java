package com.reyun.game.sdk;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Started at login: registers the home-key receiver once (again after an exit), so later logins
 * add none.
 */
class HomeBtnThread extends Thread {
    @Override
    public void run() {
        synchronized (HomeBtnThread.class) {
            if (Tracking.homeBtnReceiver != null || Tracking.getContext() == null) {
                return;
            }
            Tracking.isSdkExit = false;
            Tracking.homeBtnReceiver = new HomeBtnReceiver();
            Tracking.getContext().registerReceiver(Tracking.homeBtnReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
