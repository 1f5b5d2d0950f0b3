package cn.m4399.operate;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import org.json.JSONObject;

/**
 * The SDK's usage events: an event id, with the data that goes with it. No collector is named by
 * the SDK, so events go to the "Stats" log.
 */
public class Stats {
    private static final JULLogger logger = JUL.getLogger("Stats");

    public static void report(int event) {
        report(event, "");
    }

    public static void report(int event, JSONObject data) {
        report(event, String.valueOf(data));
    }

    public static void report(int event, String data) {
        logger.i("event {0} {1}", event, data);
    }
}
