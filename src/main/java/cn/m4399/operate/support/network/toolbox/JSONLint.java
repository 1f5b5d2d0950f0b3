package cn.m4399.operate.support.network.toolbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks on a JSON reply, chained, and run together by {@link #on(JSONObject)}.
 */
public class JSONLint {
    private interface Rule {
        boolean check(JSONObject json);
    }

    private final List<Rule> rules = new ArrayList<>();

    // The integer at the key equals the value.
    public JSONLint same(final int value, final String key) {
        rules.add(new Rule() {
            @Override
            public boolean check(JSONObject json) {
                return json.has(key) && json.optInt(key, value + 1) == value;
            }
        });
        return this;
    }

    // The key holds a non-empty string, object or array.
    public JSONLint notEmpty(final String key) {
        rules.add(new Rule() {
            @Override
            public boolean check(JSONObject json) {
                Object value = json.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    return false;
                } else if (value instanceof JSONObject) {
                    return ((JSONObject) value).length() > 0;
                } else if (value instanceof JSONArray) {
                    return ((JSONArray) value).length() > 0;
                }
                return value.toString().length() > 0;
            }
        });
        return this;
    }

    // The path exists: exist("result", "pay") needs an object "result" that has "pay".
    public JSONLint exist(final String... path) {
        rules.add(new Rule() {
            @Override
            public boolean check(JSONObject json) {
                JSONObject node = json;
                for (int i = 0; i < path.length; i++) {
                    if (node == null || !node.has(path[i])) {
                        return false;
                    }
                    if (i < path.length - 1) {
                        node = node.optJSONObject(path[i]);
                    }
                }
                return true;
            }
        });
        return this;
    }

    public boolean on(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (Rule rule : rules) {
            if (!rule.check(json)) {
                return false;
            }
        }
        return true;
    }
}
