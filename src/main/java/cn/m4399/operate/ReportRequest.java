package cn.m4399.operate;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import org.json.JSONObject;

/**
 * A tagged report of the SDK. Like ErrorReporter, no endpoint is named for it: it goes to the
 * error log.
 */
public class ReportRequest {
    private static final JULLogger logger = JUL.getLogger("Report");

    public static void report(String tag, JSONObject json) {
        logger.e("report {0}: {1}", tag, json);
    }
}
