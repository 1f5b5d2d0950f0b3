package com.reyun.game.sdk;

/**
 * Run by SendCallback when the receiver answers again after a failed send: stored records go out.
 */
class InitCallback implements Runnable {
    @Override
    public void run() {
        Tracking.sendFailureRecord(SendRecordTask.PRIORITY);
    }
}
