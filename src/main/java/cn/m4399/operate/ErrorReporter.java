package cn.m4399.operate;

import android.content.Intent;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One error report: what the SDK was doing (action) and what went wrong, sent to the error log.
 */
public class ErrorReporter {
    private static final JULLogger logger = JUL.getLogger("ErrorReport");
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public ErrorReporter setAction(String action) {
        return putField("action", action);
    }

    public ErrorReporter setUrl(String url) {
        return putField("url", url);
    }

    public ErrorReporter setIntent(Intent intent) {
        return putField("intent", intent == null ? null : intent.toUri(0));
    }

    public ErrorReporter setThrowable(Throwable throwable) {
        return putField("throwable", throwable == null ? null : throwable.toString());
    }

    public ErrorReporter setEntryName(String entryName) {
        return putField("entry", entryName);
    }

    public ErrorReporter setParams(String params) {
        return putField("params", params);
    }

    public ErrorReporter setParams(Map<String, String> params) {
        return putField("params", params == null ? null : new LinkedHashMap<>(params));
    }

    public ErrorReporter setStatusCode(int statusCode) {
        return putField("status", statusCode);
    }

    public ErrorReporter setErrorResponse(String response) {
        return putField("response", response);
    }

    public ErrorReporter putField(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public void send() {
        logger.e("error report {0}", fields);
    }
}
