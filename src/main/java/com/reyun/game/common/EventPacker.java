package com.reyun.game.common;

import android.content.Context;

import com.reyun.game.sdk.Tracking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builds the event every tracking call sends: {appid, what, who, context{_deviceid,
 * _create_timestamp, _channelid}}; the caller adds its own keys to "context".
 */
public class EventPacker {
    /** The keys buildEvent writes into "context"; a caller's parameters may not replace them. */
    static final String[] CONTEXT_KEYS = {"_deviceid", "_create_timestamp", "_channelid"};
    private static final int MAX_ACTIONS = 20;

    private static volatile String deviceId;
    private static volatile boolean deviceIdSupported;
    private static volatile long serverTimeOffset;
    private static final Map<JSONObject, Long> persisted = new WeakHashMap<>();
    private static final JSONArray actions = new JSONArray();

    /** Keeps the device id from the device-id service; unsupported means "use the Android id". */
    public static void cacheDeviceId(String id, boolean supported) {
        deviceId = id;
        deviceIdSupported = supported;
    }

    /** Event times follow the receiver's clock from here on. */
    public static void setServerTime(long serverTime) {
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    public static JSONObject buildEvent(Context context, String appId, String what, String who, String channelId) throws JSONException {
        JSONObject ctx = new JSONObject();
        ctx.put("_deviceid", deviceIdSupported ? deviceId : SdkUtils.getDeviceId(context));
        ctx.put("_create_timestamp", System.currentTimeMillis() + serverTimeOffset);
        ctx.put("_channelid", channelId);
        JSONObject event = new JSONObject();
        event.put("appid", appId);
        event.put("what", what);
        event.put("who", who);
        event.put("context", ctx);
        return event;
    }

    /** Stores the event as an unsent record until forgetEvent says it was sent. */
    public static void persistEvent(JSONObject event, Context context) {
        long id = Tracking.addRecordToDbase(event.optString("what"), event, 0);
        synchronized (persisted) {
            persisted.put(event, id);
        }
    }

    public static void forgetEvent(JSONObject event, Context context) {
        Long id;
        synchronized (persisted) {
            id = persisted.remove(event);
        }
        if (id != null && id >= 0) {
            Tracking.deleteRecordFromDatabase(id);
        }
    }

    /** Adds the event to the recent actions reported with the app list. */
    public static void cacheEvent(JSONObject event, Context context) {
        synchronized (actions) {
            if (actions.length() == MAX_ACTIONS) {
                actions.remove(0);
            }
            actions.put(event.optString("what") + "@" + event.optJSONObject("context").optLong("_create_timestamp"));
        }
    }

    static JSONArray recentActions() throws JSONException {
        synchronized (actions) {
            return new JSONArray(actions.toString());
        }
    }
}
