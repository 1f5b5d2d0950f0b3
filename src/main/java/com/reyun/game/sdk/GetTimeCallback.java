package com.reyun.game.sdk;

import com.reyun.game.utils.RequestSender;

import org.json.JSONObject;

/**
 * Hands the receiver's clock from receive/gettime to the time handler.
 */
class GetTimeCallback implements RequestSender.Callback {
    @Override
    public void onResult(JSONObject response) {
        if (response != null && response.has("time")) {
            Tracking.timeHandler.sendMessage(Tracking.timeHandler.obtainMessage(0, response.optLong("time")));
        }
    }
}
