/*
 * Base for one payment channel's screen: subclasses set the protected layout, inflator, confirm
 * text and confirm action. bindChannel attaches the channel id and looks up its info in
 * RechargeCenter, and getPayImpl builds the pay implementation from that id on first use.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * Holds data for one payment channel.
 */
public abstract class ChannelModel {
    protected String channelId;
    protected int layoutId;
    protected ChannelInflator inflator;
    protected ConfirmAction confirmAction;
    protected int confirmText;
    protected ChannelInfo channel;
    private PayChannel payImpl;

    public ConfirmAction getConfirmAction() {
        return confirmAction;
    }

    /**
     * Call before getPayImpl, which creates its implementation from channelId.
     */
    public void bindChannel(String channelId) {
        this.channelId = channelId;
        this.channel = RechargeCenter.getInstance().getChannels().find(channelId);
    }

    /**
     * Whether coupons take off the amount on this channel.
     */
    public boolean supportsCoupon() {
        return channel != null && !channel.rejectsCoupon();
    }

    public int getConfirmText() {
        return confirmText;
    }

    public ChannelInflator getInflator() {
        return inflator;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public PayChannel getPayImpl() {
        // Created lazily and cached; a later bindChannel with another id does not replace it.
        if (payImpl == null) {
            payImpl = PayChannel.create(channelId);
        }
        return payImpl;
    }

    @NonNull
    @Override
    public String toString() {
        // Calls getClass() on inflator and confirmAction, so both must be set or this throws
        // NullPointerException.
        return "ChannelModel{" +
                "id='" + channelId + '\'' +
                ", layoutId=" + layoutId +
                ", inflator=" + inflator.getClass().getName() +
                ", confirmText=" + confirmText +
                ", confirmAction=" + confirmAction.getClass().getName() +
                ", payImpl=" + payImpl +
                '}';
    }

    /**
     * Run when the user confirms, with the activity, the order and a listener for the pay status.
     */
    public interface ConfirmAction {
        void perform(AbsActivity activity, PayOrder order, AlListener<PayStatus> result);
    }
}
