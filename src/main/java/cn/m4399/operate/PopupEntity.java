package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.fv.FvAction;

// An anti-addiction popup: title, text and its two buttons.
public class PopupEntity {
    public String title;
    public String content;
    public FvAction primaryAction, secondaryAction;

    public static PopupEntity from(JSONObject json) {
        PopupEntity p = new PopupEntity();
        p.title = json.optString("title");
        p.content = json.optString("content");
        p.primaryAction = FvAction.from(json.optJSONObject("primary"));
        p.secondaryAction = FvAction.from(json.optJSONObject("secondary"));
        return p;
    }
}
