package cn.m4399.operate;

/**
 * Makes a channel the one the order is paid with (the pay screen's host implements it).
 */
public interface ChannelSelection {
    /**
     * @param channelId the channel picked in the list
     * @param expanded  whether the channel list is expanded
     */
    void select(String channelId, boolean expanded);
}
