package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channel list of the pay config (BASE?ac=payconfig): {channels:[...], perm_num}.
 */
public class PayConfigResponse implements ResponseModel {
    List<ChannelInfo> channelList = new ArrayList<>();
    int permNum;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return status == 200 && json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONArray channels = json.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            channelList.add(new ChannelInfo(channels.optJSONObject(i)));
        }
        permNum = json.optInt("perm_num");
    }
}
