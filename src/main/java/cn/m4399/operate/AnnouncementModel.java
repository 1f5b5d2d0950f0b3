/*
 * Reads one announcement entry from a JSON object into public fields, after the parent JsonModel
 * has read its own part. Integer flags count as true only when equal to 1, missing strings become
 * empty and missing longs 0, and the nested link and close-button objects are built only when
 * present, so those two fields may stay null.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 公告信息。
 */
public class AnnouncementModel extends JsonModel {
    // 只显示一次
    public boolean onlyFirst;
    // 退出登录
    public boolean logoutOnClose;
    // 必读
    public boolean mustRead;
    // 公告内容
    public String content;
    // 网页地址
    public NoticeLink link;
    public String tips;
    public String noticeId;

    // 运营活动相关倒计时配置
    public long beforeStart;
    public String beforeStartFormat;
    public long beforeStartCountdown;
    public String beforeStartText;
    public String beforeStartTitle;
    public String beforeStartCountdownTitle;
    public String beforeStartCountdownFormat;

    // 透明度
    public float transparency = 0.6f;
    public CloseButtonConfig closeButton;

    @Override
    void fromJson(JSONObject data) {
        super.fromJson(data);
        // optInt gives 0 for a missing or non-numeric value, so any value other than 1 leaves
        // these flags false.
        onlyFirst = data.optInt("only_first") == 1;
        logoutOnClose = data.optInt("do_logout") == 1;
        mustRead = data.optInt("must") == 1;

        content = data.optString("content");
        tips = data.optString("tips");
        noticeId = data.optString("id");
        JSONObject linkObj = data.optJSONObject("link");
        if (null != linkObj) {
            link = new NoticeLink();
            link.fromJson(linkObj);
        }

        // 运营活动相关倒计时配置
        beforeStart = data.optLong("before_start");
        beforeStartFormat = data.optString("before_start_format");
        beforeStartTitle = data.optString("before_start_title");
        beforeStartCountdownTitle = data.optString("before_start_countdown_title");
        beforeStartCountdownFormat = data.optString("before_start_countdown_format");
        beforeStartCountdown = data.optLong("before_start_countdown");
        beforeStartText = data.optString("before_start_text");

        String transparencyText = data.optString("transparency");
        if (!TextUtils.isEmpty(transparencyText)) {
            // A missing or empty value keeps the 0.6 default; a non-numeric value makes parseFloat
            // throw NumberFormatException out of fromJson.
            transparency = Float.parseFloat(transparencyText);
        }

        JSONObject buttonJson = data.optJSONObject("close_button");
        // closeButton stays null both when the object is absent and when its show flag is false or
        // missing, so callers test for null.
        if (null != buttonJson && buttonJson.optBoolean("show")) {
            closeButton = new CloseButtonConfig();
            closeButton.fromJson(buttonJson);
        }
    }
}
