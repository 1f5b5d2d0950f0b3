package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A beat's verdict, applied once the popups it came with are closed: whether the user may play on,
 * the time left and a message to show.
 */
public class ResultPayload {
    public boolean limited;
    public int remaining;
    public String message;

    public static ResultPayload from(JSONObject json) {
        ResultPayload r = new ResultPayload();
        r.limited = json.optBoolean("limited");
        r.remaining = json.optInt("remaining", -1);
        r.message = json.optString("message");
        return r;
    }
}
