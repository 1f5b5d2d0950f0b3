package cn.m4399.operate;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a jump to another app (WeChat, Weibo) that is about to start: the report gets
 * jumpResult "success" and the listener code 0.
 */
class AppLauncher {
    static void trackJump(Activity activity, OpeResultListener listener, JSONObject result) {
        try {
            result.put("jumpResult", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onResult(0, result.optString("jumpPlatform"));
    }
}
