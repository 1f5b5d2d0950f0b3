package cn.m4399.operate;

import cn.m4399.operate.api.ChartItem;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the ranking range and around calls: places in rank order.
 */
class ChartItemListModel implements ResponseModel {
    final List<ChartItem> items = new ArrayList<>();

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONArray list = json.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(new ChartItem(list.optJSONObject(i)));
        }
    }
}
