package cn.m4399.operate;

import org.json.JSONObject;

// A short tip shown for some seconds; then the popup named nextPopupKey opens.
public class TipEntity {
    public String content;
    public int seconds;
    public String nextPopupKey;

    public static TipEntity from(JSONObject json) {
        TipEntity t = new TipEntity();
        t.content = json.optString("content");
        t.seconds = json.optInt("seconds", 3);
        t.nextPopupKey = json.optString("next");
        return t;
    }
}
