package cn.m4399.operate;

import cn.m4399.operate.api.AchievementDetail;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the achievement list: every achievement, with the role's progress when a role asked.
 */
class AchievementList implements ResponseModel {
    final List<AchievementDetail> details = new ArrayList<>();

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONArray list = json.optJSONArray("details");
        for (int i = 0; list != null && i < list.length(); i++) {
            details.add(new AchievementDetail(list.optJSONObject(i)));
        }
    }
}
