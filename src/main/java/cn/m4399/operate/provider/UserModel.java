package cn.m4399.operate.provider;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.User;

/**
 * The account the SDK holds: ids and tokens from the account server and the profile shown in its
 * pages. A new instance is the empty user.
 */
public class UserModel {
    public String uid = "";
    public String accessToken = "";
    public String state = "";
    public String server = "";
    public String vipInfo = "";
    public String avatar = "";
    public String nick = "";
    public String name = "";
    public String level = "";
    public String greeting = "";

    /**
     * A user the servers accept needs its uid and login state.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    public User toUser() {
        return new User(uid, name, nick, state);
    }

    @NonNull
    @Override
    public String toString() {
        return "UserModel{uid='" + uid + "', name='" + name + "', nick='" + nick
                + "', server='" + server + "', level='" + level + "'}";
    }
}
