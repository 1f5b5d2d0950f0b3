package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.fv.FvAction;

/**
 * A popup read from JSON: its title and its two buttons.
 */
public abstract class JsonModel {
    public String title;
    private FvAction left, right;

    void fromJson(JSONObject data) {
        title = data.optString("title");
        left = FvAction.from(data.optJSONObject("left"));
        right = FvAction.from(data.optJSONObject("right"));
    }

    public FvAction leftAction() {
        return left;
    }

    public FvAction rightAction() {
        return right;
    }
}
