package cn.m4399.operate.account;

import org.json.JSONObject;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.ResponseModel;

/**
 * Answer of oauth.html: the user the server already knows (empty when nobody is signed in) and the
 * web login page's main and backup urls.
 */
public class OauthModel implements ResponseModel {
    public UserModel userModel = new UserModel();
    public String webMainUrl = "";
    public String webBackupUrl = "";

    public boolean userValid() {
        return userModel.isValid();
    }

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        userModel = parseUser(json.optJSONObject("user"));
        webMainUrl = json.optString("web_main_url");
        webBackupUrl = json.optString("web_backup_url");
    }

    /**
     * A user object as the account endpoints send it; null gives the empty user.
     */
    public static UserModel parseUser(JSONObject o) {
        UserModel user = new UserModel();
        if (o != null) {
            user.uid = o.optString("uid");
            user.state = o.optString("state");
            user.accessToken = o.optString("access_token");
            user.name = o.optString("name");
            user.nick = o.optString("nick");
            user.avatar = o.optString("avatar");
            user.server = o.optString("server");
            user.level = o.optString("level");
            user.vipInfo = o.optString("vip_info");
            user.greeting = o.optString("greeting");
        }
        return user;
    }
}
