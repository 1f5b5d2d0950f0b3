package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a report's JSON: its type and string fields.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder type(String type) {
        return put("type", type);
    }

    public JsonBuilder put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Only a null key throws; such a field is left out.
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
