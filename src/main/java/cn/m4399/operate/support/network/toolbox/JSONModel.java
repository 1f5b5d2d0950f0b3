package cn.m4399.operate.support.network.toolbox;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * Keeps the reply's JSON as it is. Every JSON reply counts as a success: callers judge the code
 * themselves.
 */
public class JSONModel implements ResponseModel {
    private JSONObject json;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return true;
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject json() {
        return json;
    }
}
