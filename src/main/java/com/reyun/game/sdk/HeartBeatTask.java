package com.reyun.game.sdk;

import java.util.TimerTask;

/**
 * One heartbeat per timer period.
 */
class HeartBeatTask extends TimerTask {
    @Override
    public void run() {
        Tracking.sendHeartBeatData();
    }
}
