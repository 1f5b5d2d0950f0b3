package cn.m4399.operate.fv;

import org.json.JSONObject;

/**
 * The real-name dialog's texts and buttons for one state (maintain, success, limit, fail) at login
 * or in play; noticeAction.action is the customer service page's url.
 */
public class FvConfig {
    public String title;
    public String content;
    public FvAction positiveAction, negativeAction, leftAction, rightAction, noticeAction;

    public static FvConfig from(JSONObject json) {
        FvConfig c = new FvConfig();
        c.title = json.optString("title");
        c.content = json.optString("content");
        c.positiveAction = FvAction.from(json.optJSONObject("positive"));
        c.negativeAction = FvAction.from(json.optJSONObject("negative"));
        c.leftAction = FvAction.from(json.optJSONObject("left"));
        c.rightAction = FvAction.from(json.optJSONObject("right"));
        c.noticeAction = FvAction.from(json.optJSONObject("notice"));
        return c;
    }
}
