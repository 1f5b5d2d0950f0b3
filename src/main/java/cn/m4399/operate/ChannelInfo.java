package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A pay channel of the pay config: its id and its rank in the list; sortKey is the place
 * PayConfig.getSortedChannels gives it.
 */
public class ChannelInfo implements Comparable<ChannelInfo> {
    public final String channelId;
    public final int rank;
    public int sortKey;

    ChannelInfo(JSONObject json) {
        channelId = json.optString("id");
        rank = json.optInt("rank");
        sortKey = rank;
    }

    @Override
    public int compareTo(ChannelInfo other) {
        return Integer.compare(sortKey, other.sortKey);
    }
}
