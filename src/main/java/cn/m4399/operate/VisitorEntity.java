package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.fv.FvAction;

// The popup for a guest account: title, text and two buttons.
public class VisitorEntity {
    public String title;
    public String content;
    private FvAction negative, positive;

    public static VisitorEntity from(JSONObject json) {
        VisitorEntity v = new VisitorEntity();
        v.title = json.optString("title");
        v.content = json.optString("content");
        v.negative = FvAction.from(json.optJSONObject("negative"));
        v.positive = FvAction.from(json.optJSONObject("positive"));
        return v;
    }

    public String negativeText() {
        return negative.text;
    }

    public String positiveText() {
        return positive.text;
    }

    public FvAction negativeAction() {
        return negative;
    }

    public FvAction positiveAction() {
        return positive;
    }
}
