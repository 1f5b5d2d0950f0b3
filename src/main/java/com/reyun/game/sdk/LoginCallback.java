package com.reyun.game.sdk;

/**
 * Run after a login on the module's thread: reports the app list (once a day).
 */
class LoginCallback implements Runnable {
    @Override
    public void run() {
        Tracking.setApplist();
    }
}
