package cn.m4399.operate;

import android.text.TextUtils;

/**
 * Builds the trace a jump carries to the game box (intent_external_trace): the names of the
 * places it came through, in order, joined by "-". Empty names are skipped.
 */
public class ParamBuilder {
    private final StringBuilder trace = new StringBuilder();

    public ParamBuilder append(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (trace.length() > 0) {
                trace.append('-');
            }
            trace.append(name);
        }
        return this;
    }

    public ParamBuilder add(String name) {
        return append(name);
    }

    public String build() {
        return trace.toString();
    }
}
