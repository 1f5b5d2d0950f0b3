package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.support.Res;

/**
 * One row of the pay screen's channel list: the channel, whether it is under maintenance (closed in
 * the pay config), checked at the start, and the tip under its name.
 */
public class ChannelState {
    private final String channelId;
    final String name;
    final boolean maintained;
    final boolean defaultChecked;
    final String tip;

    ChannelState(ChannelInfo channel, String currentId) {
        channelId = channel.channelId;
        name = channel.name;
        maintained = channel.closed;
        defaultChecked = isCurrent(currentId);
        // The Youbi row tells the balance it pays from.
        tip = isCoupon() ? Res.getString(Res.string("m4399_ope_pay_channel_youbi_balance"),
                AppContext.getInstance().getYoubiBalance()) : null;
    }

    public String getChannelId() {
        return channelId;
    }

    boolean isCurrent(String channelId) {
        return TextUtils.equals(this.channelId, channelId);
    }

    /**
     * The Youbi channel: pays from the balance kept with the user, not with money.
     */
    boolean isCoupon() {
        return PayChannel.YOUBI.equals(channelId);
    }

    /**
     * Open and able to pay the order's amount.
     */
    boolean isAvailable() {
        OrderModel order = AppContext.getInstance().getOrder();
        return !maintained && null != order && order.isChannelAvailable(channelId);
    }
}
