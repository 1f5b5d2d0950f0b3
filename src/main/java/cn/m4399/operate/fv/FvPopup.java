package cn.m4399.operate.fv;

import org.json.JSONObject;

// A real-name narrative dialog: title, text and two buttons.
public class FvPopup {
    public String title;
    public String content;
    public FvAction firstAction, secondAction;

    public static FvPopup from(JSONObject json) {
        FvPopup p = new FvPopup();
        p.title = json.optString("title");
        p.content = json.optString("content");
        p.firstAction = FvAction.from(json.optJSONObject("first"));
        p.secondAction = FvAction.from(json.optJSONObject("second"));
        return p;
    }
}
