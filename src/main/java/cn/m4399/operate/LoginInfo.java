package cn.m4399.operate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.m4399.operate.fv.FvConfig;
import cn.m4399.operate.fv.FvNoticeEntity;
import cn.m4399.operate.fv.FvPopup;
import cn.m4399.operate.support.network.ResponseModel;

/**
 * The anti-addiction answer for a user: its heartbeat token and interval, and what the server asks
 * the game to do (verify the real name, log the user out), with the popups to show: each one
 * directly, and the further ones the buttons open, by name in meta.
 */
public class LoginInfo implements ResponseModel {
    public String token;
    public int interval;
    public boolean phoneBound;
    public FvConfig verify;
    public FvNoticeEntity verifyInfo;
    public JSONObject logout;
    public AnnouncementModel notice, secondNotice;
    public PopupEntity popup;
    public TipEntity tip;
    public ResultPayload result;
    public String noticeAction, noticeData;
    public Map<String, Object> meta = new HashMap<>();

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        token = json.optString("token");
        interval = json.optInt("interval");
        phoneBound = json.optBoolean("phone_bound");
        JSONObject o = json.optJSONObject("verify");
        verify = o == null ? null : FvConfig.from(o);
        o = json.optJSONObject("verify_info");
        verifyInfo = o == null ? null : FvNoticeEntity.from(o);
        logout = json.optJSONObject("logout");
        notice = announcement(json.optJSONObject("notice"));
        secondNotice = announcement(json.optJSONObject("second_notice"));
        o = json.optJSONObject("popup");
        popup = o == null ? null : PopupEntity.from(o);
        o = json.optJSONObject("tip");
        tip = o == null ? null : TipEntity.from(o);
        o = json.optJSONObject("result");
        result = o == null ? null : ResultPayload.from(o);
        noticeAction = json.optString("notice_action", null);
        noticeData = json.optString("notice_data", null);
        o = json.optJSONObject("meta");
        if (o != null) {
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object popup = popup(o.optJSONObject(key));
                if (popup != null) {
                    meta.put(key, popup);
                }
            }
        }
    }

    private static AnnouncementModel announcement(JSONObject json) {
        if (json == null) return null;
        AnnouncementModel model = new AnnouncementModel();
        model.fromJson(json);
        return model;
    }

    // A named popup by its type.
    private static Object popup(JSONObject json) {
        if (json == null) return null;
        switch (json.optString("type")) {
            case "popup":
                return PopupEntity.from(json);
            case "bubble":
                return BubbleEntity.from(json);
            case "visitor":
                return VisitorEntity.from(json);
            case "aga":
                return announcement(json);
            case "secondary":
                return SecondaryEntity.from(json);
            case "fv":
                return FvConfig.from(json);
            case "narrative":
                return FvPopup.from(json);
            default:
                return null;
        }
    }
}
