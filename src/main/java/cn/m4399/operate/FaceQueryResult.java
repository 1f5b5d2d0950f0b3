package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseModel;

// The state of a face check the server holds: 200 verified adult, 201 verified minor.
public class FaceQueryResult implements ResponseModel {
    private String extra;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        int code = json.optInt("code");
        return code == 200 || code == 201;
    }

    @Override
    public void parse(JSONObject json) {
        extra = json.optString("extra");
    }

    public String getExtra() {
        return extra;
    }
}
