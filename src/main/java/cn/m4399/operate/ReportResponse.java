package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseModel;

// The server's answer to a face result: the real-name state it now holds for the user.
public class ReportResponse implements ResponseModel {
    int state;
    String message;

    static boolean isSuccess(int code) {
        return code == 200;
    }

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return isSuccess(json.optInt("code"));
    }

    @Override
    public void parse(JSONObject json) {
        state = json.optInt("state");
        message = json.optString("message");
    }
}
