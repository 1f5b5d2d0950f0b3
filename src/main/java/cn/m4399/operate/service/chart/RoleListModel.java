package cn.m4399.operate.service.chart;

import cn.m4399.operate.RoleInfo;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply of the ranking's role list: the account's roles in that ranking.
 */
public class RoleListModel extends ArrayList<RoleInfo> implements ResponseModel {
    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONArray list = json.optJSONArray("roles");
        for (int i = 0; list != null && i < list.length(); i++) {
            add(new RoleInfo(list.optJSONObject(i)));
        }
    }
}
