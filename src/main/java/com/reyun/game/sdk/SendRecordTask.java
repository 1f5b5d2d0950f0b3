package com.reyun.game.sdk;

import com.reyun.game.utils.RequestSender;

import org.json.JSONObject;

/**
 * Sends one event to the receiver; when it may not be sent now, or the send fails, the event is
 * stored and goes out later with the stored records.
 */
class SendRecordTask implements Runnable {
    static final int PRIORITY = 0;
    private final String type;
    private final JSONObject payload;
    private final boolean sendNow;
    private final String api;

    SendRecordTask(String type, JSONObject payload, boolean sendNow, String api) {
        this.type = type;
        this.payload = payload;
        this.sendNow = sendNow;
        this.api = api;
    }

    @Override
    public void run() {
        if (sendNow && RequestSender.post(api, payload) != null) {
            return;
        }
        Tracking.addRecordToDbase(type, payload, PRIORITY);
    }
}
