package cn.m4399.operate;

import org.json.JSONObject;

// An announcement's close button: its text and after how many seconds it shows.
public class CloseButtonConfig {
    public String text;
    public int delay;

    void fromJson(JSONObject json) {
        text = json.optString("text");
        delay = json.optInt("delay");
    }
}
