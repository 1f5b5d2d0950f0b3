package com.reyun.game.utils;

import android.content.Context;

import com.reyun.game.common.SdkUtils;
import com.reyun.game.sdk.ModuleName;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts events to the receiver as JSON. Base URL: the "tracking.server" setting, else the
 * module's host.
 */
public class RequestSender {
    private static final String HOST = "https://log.reyun.com";
    private static final int TIMEOUT_MS = 5000;
    /** True after a failed send (and before the first); the next answer resends stored records. */
    private static volatile boolean offline = true;

    /** A response callback; response is null when the request failed. */
    public interface Callback {
        void onResult(JSONObject response);
    }

    public static void sendRequest(Context context, String api, Callback callback, ModuleName module) {
        sendRequest(context, api, new JSONObject(), callback, module);
    }

    /** Sends on a daemon thread, so callers on the main thread never wait for the network. */
    public static void sendRequest(Context context, final String api, final JSONObject body, final Callback callback, ModuleName module) {
        Thread t = new Thread(() -> callback.onResult(post(api, body)), "reyun-" + api);
        t.setDaemon(true);
        t.start();
    }

    /** Posts body to base/api on the calling thread; returns the JSON answer, or null on failure. */
    public static JSONObject post(String api, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(System.getProperty("tracking.server", HOST) + "/" + api).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("utf-8"));
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            JSONObject response = new JSONObject(bytes.toString("utf-8"));
            if (offline) {
                offline = false;
                SendCallback.backOnline();
            }
            return response;
        } catch (Exception e) {
            SdkUtils.logError("GameSDK", "send " + api + " failed: " + e);
            offline = true;
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
