package com.reyun.game.sdk;

import com.reyun.game.utils.DatabaseManager;

/**
 * Last step of exitSdk, after the tasks posted before it: drops the home-key receiver and closes
 * the record store.
 */
class ExitTask implements Runnable {
    @Override
    public void run() {
        Tracking.isSdkExit = true;
        synchronized (HomeBtnThread.class) {
            if (Tracking.my_homeBtnReceiver != null && Tracking.getContext() != null) {
                Tracking.getContext().unregisterReceiver(Tracking.my_homeBtnReceiver);
            }
            Tracking.my_homeBtnReceiver = null;
        }
        DatabaseManager.close(ModuleName.Tracking);
    }
}
