package com.reyun.game.sdk;

import com.reyun.game.common.EventPacker;
import com.reyun.game.utils.RequestSender;

import org.json.JSONObject;

/**
 * Sends a heartbeat that sendHeartBeatData has already stored; once sent, its stored copy goes.
 * A failed one stays stored and is resent with the other records.
 */
class HeartBeatSender implements Runnable {
    private final JSONObject payload;

    HeartBeatSender(JSONObject payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        if (RequestSender.post("receive/heartbeat", payload) != null) {
            EventPacker.forgetEvent(payload, Tracking.getContext());
        }
    }
}
