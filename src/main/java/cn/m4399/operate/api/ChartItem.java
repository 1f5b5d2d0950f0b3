package cn.m4399.operate.api;

import org.json.JSONObject;

/**
 * One place in a ranking: rank (from 1), the role's server, id, name and avatar, and its score.
 */
public class ChartItem {
    public final int rank;
    public final int serverId;
    public final String roleId;
    public final String roleName;
    public final String roleAvatar;
    public final double score;

    public ChartItem(JSONObject o) {
        rank = o.optInt("rank");
        serverId = o.optInt("server_id");
        roleId = o.optString("role_id");
        roleName = o.optString("role_name");
        roleAvatar = o.optString("role_avatar");
        score = o.optDouble("score");
    }
}
