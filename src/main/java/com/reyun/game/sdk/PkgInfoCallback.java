package com.reyun.game.sdk;

import com.reyun.game.common.SdkUtils;
import com.reyun.game.utils.RequestSender;

import org.json.JSONObject;

/**
 * Logs the outcome of receive/pkginfo; a failed report waits for the next day.
 */
class PkgInfoCallback implements RequestSender.Callback {
    @Override
    public void onResult(JSONObject response) {
        SdkUtils.logDebug("GameSDK", "pkginfo " + (response != null ? "sent" : "failed"));
    }
}
