package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.fv.FvAction;

// A popup opened from another one: title, text and left and right buttons.
public class SecondaryEntity {
    public String title;
    public String content;
    public FvAction leftAction, rightAction;

    public static SecondaryEntity from(JSONObject json) {
        SecondaryEntity s = new SecondaryEntity();
        s.title = json.optString("title");
        s.content = json.optString("content");
        s.leftAction = FvAction.from(json.optJSONObject("left"));
        s.rightAction = FvAction.from(json.optJSONObject("right"));
        return s;
    }
}
