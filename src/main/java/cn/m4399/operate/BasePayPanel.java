package cn.m4399.operate;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pay screen's panels: the ChannelInflator of the pay channels, with the order, the
 * channel it is paid with and the coupons usable for it read from AppContext on every call.
 */
public abstract class BasePayPanel extends ChannelInflator {

    /**
     * @param root       支付中心视图
     * @param channelExp 是否展开渠道列表
     * @param couponExp  是否允许超额使用优惠券
     * @param channels   渠道选择
     */
    public abstract void initView(AbsActivity activity, View root, boolean channelExp,
                                  boolean couponExp, ChannelSelection channels, PayCallback payCallback);

    @Override
    public void setupView(AbsActivity activity, View root, boolean webAvailable, boolean isRequested,
                          ChannelFocus focus, ChannelOptions options) {
        initView(activity, root, options.channelExpanded, options.couponOverflow, focus,
                options.callback);
    }

    final OrderModel order() {
        return getPayOrder();
    }

    /**
     * The channel the order is paid with now.
     */
    final ChannelModel currentChannel() {
        return new PanelChannelModel(order().getChannelId());
    }

    /**
     * The user's coupons that the order may use on the current channel.
     */
    final List<Coupon> availableCoupons() {
        List<Coupon> available = new ArrayList<>();
        OrderModel order = order();
        for (Coupon coupon : AppContext.getInstance().getCoupons()) {
            if (order.isCouponAvailableFor(order.getChannelId(), coupon)) {
                available.add(coupon);
            }
        }
        return available;
    }

    /**
     * Commodity, payable amount and the confirm button's text of the current channel.
     */
    final void bindBaseViews(View root) {
        fillOrderInfo(root);
        TextView confirm = root.findViewById(Res.id("m4399_ope_pay_confirm_text"));
        if (null != confirm) {
            confirm.setText(currentChannel().getConfirmText());
        }
    }

    final Navigation titleBar(AbsActivity activity, View root) {
        return createNavigation(activity, root);
    }
}
