package cn.m4399.operate.api;

import org.json.JSONObject;

/**
 * A ranking of the game: its id (as the other ranking calls take it) and name.
 */
public class ChartDescriptor {
    public final String id;
    public final String name;

    public ChartDescriptor(JSONObject o) {
        id = o.optString("ranking_id");
        name = o.optString("name");
    }
}
