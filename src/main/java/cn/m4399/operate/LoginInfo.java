package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseModel;

/**
 * The anti-addiction answer for a user: its heartbeat token and interval, and what the server asks
 * the game to do (verify the real name, log the user out).
 */
public class LoginInfo implements ResponseModel {
    public String token;
    public int interval;
    public JSONObject verify;
    public JSONObject logout;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        token = json.optString("token");
        interval = json.optInt("interval");
        verify = json.optJSONObject("verify");
        logout = json.optJSONObject("logout");
    }
}
