package cn.m4399.operate.fv;

import org.json.JSONObject;

/**
 * A popup button: its text and the action it runs (see AgaPopupManager.handleAction), with the
 * action's parameter (a url or a popup key) and extra data (the ID number for face_detect).
 */
public class FvAction {
    public String action = "";
    public String param = "";
    public String extra = "";
    public String text = "";

    // An absent button is an action that does nothing.
    public static FvAction from(JSONObject json) {
        FvAction a = new FvAction();
        if (json != null) {
            a.action = json.optString("action");
            a.param = json.optString("param");
            a.extra = json.optString("extra");
            a.text = json.optString("text");
        }
        return a;
    }
}
