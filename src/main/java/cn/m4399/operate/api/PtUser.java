package cn.m4399.operate.api;

import org.json.JSONObject;

/**
 * A platform user as other players see it: uid, nick and avatar url. The empty user has "" in
 * each.
 */
public class PtUser {
    public final String uid;
    public final String nick;
    public final String avatar;

    public PtUser() {
        this("", "", "");
    }

    public PtUser(String uid, String nick, String avatar) {
        this.uid = uid;
        this.nick = nick;
        this.avatar = avatar;
    }

    public PtUser(JSONObject o) {
        this(o.optString("uid"), o.optString("nick"), o.optString("avatar"));
    }
}
