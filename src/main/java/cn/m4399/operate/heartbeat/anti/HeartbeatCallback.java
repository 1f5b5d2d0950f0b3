package cn.m4399.operate.heartbeat.anti;

import org.json.JSONObject;

import java.util.Map;

import cn.m4399.operate.AnnouncementModel;
import cn.m4399.operate.PopupEntity;
import cn.m4399.operate.ResultPayload;
import cn.m4399.operate.TipEntity;
import cn.m4399.operate.fv.FvConfig;
import cn.m4399.operate.fv.FvNoticeEntity;

/**
 * What HeartbeatManager asks of its owner: the play time to send, when a beat starts and ends, and
 * the popups the server's answer carries.
 */
interface HeartbeatCallback {
    void onStart(boolean silent);

    // Seconds played since the last beat that reached the server.
    int duration();

    boolean isStopped();

    void onHeartbeatDone();

    void onIntervalChanged();

    void onForcedNotice();

    void onLimitReached();

    void showNotice(AnnouncementModel notice, Map<String, Object> meta);

    void showPopup(PopupEntity popup, Map<String, Object> meta);

    void showTip(TipEntity tip, Map<String, Object> meta);

    void showVerify(FvConfig verify, Map<String, Object> meta);

    void showVerifyInfo(FvNoticeEntity verifyInfo, Map<String, Object> meta);

    void showLogout(JSONObject logout, Map<String, Object> meta);

    void showResult(ResultPayload result, Map<String, Object> meta);

    void showNoticeWithAction(AnnouncementModel secondNotice, Map<String, Object> meta, String noticeAction, String noticeData);

    void applyResult(ResultPayload result, Map<String, Object> action);
}
