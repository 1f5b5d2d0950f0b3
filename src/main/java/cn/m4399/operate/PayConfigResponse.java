package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.support.network.ResponseModel;

/**
 * The game's pay channels (the payconfig request): the channel list and the permission count.
 */
public class PayConfigResponse implements ResponseModel {
    List<ChannelInfo> channelList = new ArrayList<>();
    int permNum;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optJSONArray("channels") != null;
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
