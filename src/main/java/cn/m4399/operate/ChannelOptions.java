package cn.m4399.operate;

/**
 * How a channel's screen is set up: the list expanded from the start, coupons allowed above the
 * order money, and the host that pays.
 */
public class ChannelOptions {
    public final boolean channelExpanded;
    public final boolean couponOverflow;
    public final PayCallback callback;

    public ChannelOptions(boolean channelExpanded, boolean couponOverflow, PayCallback callback) {
        this.channelExpanded = channelExpanded;
        this.couponOverflow = couponOverflow;
        this.callback = callback;
    }
}
