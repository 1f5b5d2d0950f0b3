package cn.m4399.operate;

import cn.m4399.operate.api.ChartItem;

import org.json.JSONObject;

/**
 * A role of the current account in a ranking, with its place there.
 */
public class RoleInfo extends ChartItem {
    public RoleInfo(JSONObject o) {
        super(o);
    }
}
