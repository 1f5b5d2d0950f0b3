package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay config's channels as list rows, default channel first, then by rank. The first permNum
 * rows show at once; moreChannels are the rest, shown when the list is expanded.
 */
public class ChannelListModel {
    private final List<ChannelState> shown = new ArrayList<>();
    final List<ChannelState> moreChannels = new ArrayList<>();

    public ChannelListModel(String channelId) {
        PayConfig config = AppContext.getInstance().getPayConfig();
        int permNum = config.getPermNum();
        for (ChannelInfo channel : config.getSortedChannels()) {
            ChannelState state = new ChannelState(channel, channelId);
            // The current channel always shows, even beyond permNum.
            if (permNum <= 0 || shown.size() < permNum || state.defaultChecked) {
                shown.add(state);
            } else {
                moreChannels.add(state);
            }
        }
    }

    /**
     * A new list each call, so the adapter may append moreChannels to it.
     */
    List<ChannelState> channels(boolean expanded) {
        List<ChannelState> list = new ArrayList<>(shown);
        if (expanded) {
            list.addAll(moreChannels);
        }
        return list;
    }
}
