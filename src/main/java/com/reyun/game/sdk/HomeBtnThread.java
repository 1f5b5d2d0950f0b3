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
            if (Tracking.my_homeBtnReceiver != null || Tracking.getContext() == null) {
                return;
            }
            Tracking.isSdkExit = false;
            Tracking.my_homeBtnReceiver = new HomeBtnReceiver();
            Tracking.getContext().registerReceiver(Tracking.my_homeBtnReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
