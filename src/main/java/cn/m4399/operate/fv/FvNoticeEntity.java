package cn.m4399.operate.fv;

import org.json.JSONObject;

// A real-name bubble: its message and one button.
public class FvNoticeEntity {
    public String content;
    public FvAction action;

    public static FvNoticeEntity from(JSONObject json) {
        FvNoticeEntity e = new FvNoticeEntity();
        e.content = json.optString("content");
        e.action = FvAction.from(json.optJSONObject("action"));
        return e;
    }
}
