/*
 * Fills a channel's label container with one of three inflated text layouts, or hides it,
 * depending on a ChannelState. render is the only non-private method. It picks a message from the
 * maintenance flag, whether the state is a coupon channel, the channel id, the current order and
 * the coupon list in AppContext. Each show helper clears the container before inflating, so at
 * most one layout sits in it.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.support.Res;

/**
 * Render the label UI with the state.
 */
class ChannelStateRenderer {

    /**
     * Used only when render would otherwise collapse and the channel matches the one resolved from
     * an empty string; it inflates a layout and sets no text on it.
     */
    private void showBlankState(FrameLayout parent) {
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        LayoutInflater.from(parent.getContext()).inflate(
                Res.layout("m4399_ope_pay_channel_state_text_3"), parent);
    }

    /**
     * Inflating with the container as root attaches the layout and returns the container itself,
     * so the label text view is looked up inside it; res is a string resource id obtained through
     * Res.string.
     */
    private void showTextResource(FrameLayout parent, int res) {
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(parent.getContext()).inflate(
                Res.layout("m4399_ope_pay_channel_state_text_1"), parent);
        ((TextView) view.findViewById(Res.id("m4399_ope_pay_channel_label_text"))).setText(res);
    }

    /**
     * Works like showTextResource but takes literal text, here the state's own tip, and inflates a
     * different layout.
     */
    private void showText(FrameLayout parent, String text) {
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(parent.getContext()).inflate(
                Res.layout("m4399_ope_pay_channel_state_text_2"), parent);
        ((TextView) view.findViewById(Res.id("m4399_ope_pay_channel_label_text"))).setText(text);
    }

    /**
     * True only when the channel id is non-empty and AppContext holds at least one coupon; an
     * empty id short-circuits before the coupon list is read.
     */
    private boolean isCouponUsable(String channel) {
        AppContext ctx = AppContext.getInstance();
        return !TextUtils.isEmpty(channel)
                && ctx.getCoupons().size() > 0;
    }

    /**
     * 根据渠道状态显示 label 的说明文字，无需说明时收起。
     */
    void render(FrameLayout label, ChannelState state) {
        String channel = state.getChannelId();
        boolean collapsed = true;
        if (state.maintained) {
            showTextResource(label, Res.string("m4399_ope_pay_channel_state_maintained"));
            collapsed = false;
        } else {
            // An empty channel id counts as a channel that cannot be used; in the coupon branch
            // this alone chooses the inapplicable message.
            boolean cannotUseChannel = TextUtils.isEmpty(channel);
            if (state.isCoupon()) {
                // 渠道不可用时显示原因；渠道可用且有说明文字时显示说明文字。
                if (cannotUseChannel) {
                    // 代金币不能用
                    showTextResource(label, Res.string("m4399_ope_pay_channel_state_coupon_inapplicable"));
                    collapsed = false;
                }
                // “面额不足”不在代金币渠道中显示，如果渠道可用，但是说明文字为空，收起
                if (collapsed && !TextUtils.isEmpty(state.tip)) {
                    collapsed = false;
                    showText(label, state.tip);
                }
            } else {
                // 非代金币支付：根据订单是否支持该渠道及礼券是否可用显示状态，不收起 label。
                collapsed = false;
                // Because collapsed is already false, this branch never reaches the collapse
                // handling below. When the channel is available and coupons are usable, no helper
                // runs and the label keeps whatever it showed before.
                boolean couponUsable = isCouponUsable(channel);
                OrderModel order = AppContext.getInstance().getOrderModel();

                // A missing order counts as an unavailable channel and takes the
                // money-inapplicable path.
                if (null != order && order.isChannelAvailable(channel)) {
                    // 渠道可用，若没有可用的礼券或礼金则显示原因，否则保持 label 现状
                    if (!couponUsable) {
                        // 渠道可用，但是没有可用的代金币额度
                        showTextResource(label, Res.string("m4399_ope_pay_channel_state_coupon_inapplicable"));
                        collapsed = false;
                    }
                } else {
                    // 渠道不可用，告知用户，支付额度不够
                    showTextResource(label, Res.string(
                            "m4399_ope_pay_channel_state_money_inapplicable"));
                    collapsed = false;
                }
            }
        }

        // collapsed can still be true here only from the coupon branch, when the channel id is
        // non-empty and the tip is empty.
        if (collapsed) {
            if (TextUtils.equals(PayChannelId.resolve(""), channel)) {
                // 渠道与空值解析出的渠道一致时，显示空白占位
                showBlankState(label);
            } else {
                // INVISIBLE keeps the label's space in the layout, unlike GONE, and leaves its
                // previous child views in place.
                label.setVisibility(View.INVISIBLE);
            }
        }
    }
}
