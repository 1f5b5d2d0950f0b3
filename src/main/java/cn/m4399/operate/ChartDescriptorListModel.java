package cn.m4399.operate;

import cn.m4399.operate.api.ChartDescriptor;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the ranking list: the game's rankings.
 */
class ChartDescriptorListModel implements ResponseModel {
    final List<ChartDescriptor> descriptors = new ArrayList<>();

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONArray list = json.optJSONArray("descriptors");
        for (int i = 0; list != null && i < list.length(); i++) {
            descriptors.add(new ChartDescriptor(list.optJSONObject(i)));
        }
    }
}
