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
        DatabaseManager.close(ModuleName.Tracking);
        synchronized (HomeBtnThread.class) {
            try {
                if (Tracking.homeBtnReceiver != null && Tracking.getContext() != null) {
                    Tracking.getContext().unregisterReceiver(Tracking.homeBtnReceiver);
                }
            } catch (IllegalArgumentException e) {
                // registered on an earlier context, which went with it
            }
            Tracking.homeBtnReceiver = null;
        }
    }
}
