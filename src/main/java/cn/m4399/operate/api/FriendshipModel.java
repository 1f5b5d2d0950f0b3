package cn.m4399.operate.api;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends and follows: a page of users (with whether more pages follow), or, for one user, whether
 * the current user follows them and whether they follow back.
 */
public class FriendshipModel implements ResponseModel {
    public final List<PtUser> users = new ArrayList<>();
    public boolean hasMore;
    public boolean following;
    public boolean followed;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject o) {
        JSONArray list = o.optJSONArray("users");
        for (int i = 0; list != null && i < list.length(); i++) {
            users.add(new PtUser(list.optJSONObject(i)));
        }
        hasMore = o.optBoolean("has_more");
        following = o.optBoolean("following");
        followed = o.optBoolean("followed");
    }
}
