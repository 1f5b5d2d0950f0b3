package cn.m4399.operate.support;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A HashMap whose put can be chained.
 */
public class ChainedMap<K, V> extends HashMap<K, V> {

    public ChainedMap<K, V> chain(K key, V value) {
        put(key, value);
        return this;
    }

    // The value of the key, or the default when the key is absent or maps to null.
    public V opt(K key, V defaultValue) {
        V value = get(key);
        return value == null ? defaultValue : value;
    }

    // The value of the key if it is a JSON object, else null.
    public JSONObject optJSONObject(K key) {
        V value = get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    // The value of the key as text, or the default when the key is absent or maps to null.
    public String optString(K key, String defaultValue) {
        V value = get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * Joins every entry with the pattern (key then value, e.g. "%s=%s") and the separator.
     */
    public String string(String pattern, String separator) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<K, V>> iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            builder.append(String.format(pattern, entry.getKey(), entry.getValue()));
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }
}
