package cn.m4399.operate.account;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseModel;

/**
 * The login window's label (label-index.html, key sdk_login_window): its text and the action a tap
 * on it runs.
 */
public class LabelIndex implements ResponseModel {
    public String title;
    public JSONObject action;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200 && !json.isNull("result");
    }

    @Override
    public void parse(JSONObject json) {
        title = json.optString("title");
        action = json.optJSONObject("action");
    }
}
