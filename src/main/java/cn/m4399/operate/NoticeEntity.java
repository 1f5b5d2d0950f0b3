package cn.m4399.operate;

import org.json.JSONObject;

// A bubble's button: its text and the action it runs.
public class NoticeEntity {
    public String action = "";
    public String param = "";
    public String text = "";

    public static NoticeEntity from(JSONObject json) {
        NoticeEntity n = new NoticeEntity();
        if (json != null) {
            n.action = json.optString("action");
            n.param = json.optString("param");
            n.text = json.optString("text");
        }
        return n;
    }
}
