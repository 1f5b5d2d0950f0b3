package cn.m4399.operate.main.upgrade;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * The upgrade server's answer (upgrade-check.html): code 200 with the newer version in "result",
 * or another code and a message when there is none.
 */
public class GameUpgradeInfo extends UpgradeInfo implements ResponseModel {

    public GameUpgradeInfo code(int code) {
        this.code = code;
        return this;
    }

    public GameUpgradeInfo message(String message) {
        this.message = message;
        return this;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        versionName = json.optString("version_name");
        versionCode = json.optInt("version_code");
        description = json.optString("description");
        downloadUrl = json.optString("download_url");
        compel = json.optInt("compel") == 1;
    }
}
