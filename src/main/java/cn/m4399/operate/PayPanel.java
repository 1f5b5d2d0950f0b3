/*
 * Fills and refreshes the pay-center screen: the channel list, the order amount and discount
 * lines, the coupon entry, a coupon tip and a bottom VIP banner. initView records the expansion
 * and coupon-overflow flags, binds the channel list once, then calls refreshPayViews, which
 * rebinds every amount and coupon view from the current order. Picking another channel goes
 * through applyChannel, which saves the choice, rebinds the same views and picks the coupon tip
 * again. CouponRefreshListener also reads couponOverflowAllowed and calls the tip methods on this
 * panel.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.recharge.coupon.CouponListDialog;
import cn.m4399.operate.recharge.coupon.CouponSelectorDialog;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.support.Prediction;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.app.AbsActivity;

public class PayPanel extends BasePayPanel {

    /**
     * Set from initView and turned true once the extra channels are appended; it is passed to
     * every channel selection.
     */
    private boolean channelExpanded;
    PayCallback payCallback;
    CouponSelectorDialog couponSelectorDialog;
    CouponListDialog couponListDialog;
    /**
     * Whether a coupon worth more than the order's original amount may still be used; it decides
     * both the overflow row and whether the auto-selected tip is shown.
     */
    boolean couponOverflowAllowed;
    /**
     * True only while the receivable-coupon tip is showing; the auto-selected tip resets it to
     * false.
     */
    boolean couponTipShown;

    /**
     * Shows or hides the coupon tip row and returns it so callers can fill it in; root must
     * contain that row.
     */
    LinearLayout setCouponTipVisibility(View root, int visibility) {
        LinearLayout coupon_tip_lay = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_ll_tip"));
        coupon_tip_lay.setVisibility(visibility);
        return coupon_tip_lay;
    }

    /**
     * Styles the coupon entry for one of five codes: 1 selected with a badge, 2 selected without a
     * badge, 3 coupons available but none selected, 4 none available, 5 coupons not allowed. Only
     * code 5 disables the entry and hides its arrow; a code outside 1 to 5 only sets the
     * description text.
     */
    private void bindCouponState(int couponBind, final Coupon selectedCoupon,
                                 final View root, String couponFinalShowValue) {
        View coupon_ll_container = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_ll_container"));
        TextView coupon_tv_icon = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_tv_icon"));
        TextView coupon_tv_desc = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_tv_desc"));
        TextView coupon_tv_arrow = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_tv_arrow"));

        coupon_tv_desc.setText(couponFinalShowValue);

        int payPlatformClr = Res.getColor(Res.color("m4399_ope_color_ffa92d"));

        switch (couponBind) {
            case 1: {
                // 已选中优惠券，显示角标
                coupon_ll_container.setEnabled(true);
                coupon_tv_desc.setTextColor(payPlatformClr);
                coupon_tv_desc.setBackground(null);
                coupon_tv_arrow.setVisibility(View.VISIBLE);
                coupon_tv_icon.setVisibility(View.VISIBLE);
                // selectedCoupon must be non-null for code 1; no other code reads it.
                coupon_tv_icon.setText(selectedCoupon.iconTitle);

                // Icon types 1, 3 and 9 get the plain badge shape, every other type the VIP shape.
                if (selectedCoupon.iconType == 1
                        || selectedCoupon.iconType == 3
                        || selectedCoupon.iconType == 9) {
                    coupon_tv_icon.setBackgroundResource(
                            Res.drawable("m4399_ope_pay_coupon_shape_icon"));
                } else {
                    coupon_tv_icon.setBackgroundResource(
                            Res.drawable("m4399_ope_pay_coupon_shape_icon_vip"));
                }
            }
            break;
            case 2: {
                // 已选中优惠券，无角标
                coupon_ll_container.setEnabled(true);
                coupon_tv_desc.setTextColor(payPlatformClr);
                coupon_tv_desc.setBackground(null);
                coupon_tv_arrow.setVisibility(View.VISIBLE);
                coupon_tv_icon.setVisibility(View.GONE);
            }
            break;
            case 4: {
                // 无可用优惠券
                coupon_ll_container.setEnabled(true);
                coupon_tv_desc.setTextColor(
                        Res.getColor(Res.color("m4399_rec_color_disabled")));
                coupon_tv_desc.setBackground(null);
                coupon_tv_arrow.setVisibility(View.VISIBLE);
                coupon_tv_icon.setVisibility(View.GONE);
            }
            break;
            case 3: {
                // 有可用优惠券，但未选中
                coupon_ll_container.setEnabled(true);
                coupon_tv_desc.setTextColor(
                        Res.getColor(Res.color("m4399_ope_color_ffffff")));
                // Code 3 alone puts a background behind the description, with white text.
                coupon_tv_desc.setBackgroundResource(
                        Res.drawable("m4399_ope_pay_coupon_tip_shape_icon"));
                coupon_tv_arrow.setVisibility(View.VISIBLE);
                coupon_tv_icon.setVisibility(View.GONE);
            }
            break;
            case 5: {
                // 不可使用优惠券
                coupon_ll_container.setEnabled(false);
                int colorDisabled = Res.getColor(Res.color("m4399_rec_color_disabled"));
                coupon_tv_desc.setTextColor(colorDisabled);
                coupon_tv_desc.setBackground(null);
                coupon_tv_arrow.setVisibility(View.GONE);
                coupon_tv_icon.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Checks run in order and the first match wins: bz mode, a price channel that excludes
     * coupons, a pay channel without coupon support, an already selected coupon, then the count of
     * available coupons. For example, 3 available coupons with none selected give code 3 with the
     * count 3 in the text.
     */
    private void bindCouponEntry(final Activity activity, final View root) {
        OrderModel unifiedOrder = order();

        if (AppContext.getInstance().isBzMode()) {
            bindCouponState(5, null, root,
                    Res.getString(Res.string("m4399_ope_pay_coupon_disabled_bz_mode")));
            // Only bz mode returns before the click listener is attached; in the excluded-price
            // case the listener is still set, but code 5 has disabled the entry.
            return;
        } else if (unifiedOrder.getPriceChannel() != null
                && unifiedOrder.getPriceChannel().excludesCoupon()) {
            bindCouponState(5, null, root,
                    Res.getString(Res.string("m4399_ope_pay_coupon_money_unavailable")));
        } else if (!currentChannel().supportsCoupon()) {
            bindCouponState(4, null, root,
                    Res.getString(Res.string("m4399_ope_pay_coupon_none_available")));
        } else if (unifiedOrder.hasCoupon()) {
            Coupon coupon = unifiedOrder.getCoupon();
            // A coupon without an icon title falls back to code 2, so no empty badge is shown.
            bindCouponState(
                    TextUtils.isEmpty(coupon.iconTitle) ? 2 : 1,
                    coupon, root,
                    Res.getString(Res.string("m4399_ope_pay_coupon_selected"), coupon.quota));
        } else {
            // 未选中优惠券
            int couponCount = availableCoupons().size();
            boolean couponAvailable = couponCount > 0;
            bindCouponState(
                    couponAvailable ? 3 : 4,
                    null, root,
                    couponAvailable
                            ? Res.getString(Res.string("m4399_ope_pay_coupon_available_fmt"),
                            couponCount)
                            : Res.getString(Res.string("m4399_ope_pay_coupon_none_available")));
        }

        // 注册监听回调
        root.findViewById(Res.id("m4399_ope_pay_success_coupon_ll_container"))
                .setOnClickListener(createCouponClickListener(activity, root));
    }

    /**
     * Builds the channel list once from the order's current channel; clicks on a different channel
     * switch to it, and the expander appends the extra channels.
     */
    private void bindChannelList(final Activity activity, final View root,
                                 final ChannelSelection channelGroup) {
        // Built once and captured by the listeners below, so the expander appends the moreChannels
        // list computed here.
        final ChannelListModel channelModel = new ChannelListModel(order().getChannelId());

        // 更新列表
        final ListView listView = root.findViewById(Res.id("m4399_ope_pay_channel_list"));
        final AlAdapter<ChannelState> adapter =
                new AlAdapter<>(listView, channelModel.channels(channelExpanded),
                        ChannelViewHolder.class, Res.layout("m4399_ope_pay_channel_item"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelState channel = adapter.getItem(position);
                // Tapping the channel already in use does nothing, so the views are not rebound
                // without a change.
                if (!channel.isCurrent(order().getChannelId())) {
                    adapter.setItemChecked(position);

                    applyChannel(activity, root, channel.getChannelId(), channelGroup);
                    // An open coupon selector is closed after the switch, since it was opened
                    // under the previous channel.
                    if (null != couponSelectorDialog && couponSelectorDialog.isShowing()) {
                        couponSelectorDialog.dismiss();
                    }
                }
            }
        });
        // The adapter checks the item whose defaultChecked is set and enables only items that are
        // available.
        adapter.setDefaultItem(new Prediction<ChannelState>() {
            @Override
            public boolean test(ChannelState channel) {
                return channel.defaultChecked;
            }
        });
        adapter.setEnablePrediction(new Prediction<ChannelState>() {
            @Override
            public boolean test(ChannelState channel) {
                return channel.isAvailable();
            }
        });

        // 展开
        TextView channelExpander = root.findViewById(Res.id("m4399_ope_pay_channel_expander"));
        // The expander is hidden when the full list is already shown or there is nothing more to
        // show; both paths end with the same 6dp bottom padding.
        if (channelExpanded || channelModel.moreChannels.isEmpty()) {
            channelExpander.setVisibility(View.GONE);
            listView.setPadding(0, 0, 0, Res.dip2px(6));
        } else {
            bindClick(root, Res.id("m4399_ope_pay_channel_expander"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expander hides itself, so the extra channels are appended at most once
                    // per bind.
                    v.setVisibility(View.GONE);
                    listView.setPadding(0, 0, 0, Res.dip2px(6));
                    adapter.append(channelModel.moreChannels);
                    // Recorded so later calls to select pass true for the expanded list.
                    channelExpanded = true;
                }
            });
        }
    }

    /**
     * Saves the new channel, rebinds every pay view, then picks at most one coupon tip with the
     * same order of checks as CouponRefreshListener: hide it when the price channel excludes
     * coupons, else the receivable tip, else the auto-selected tip when overflow is not allowed.
     * If none matches, the tip keeps what it showed before.
     */
    private void applyChannel(Activity activity, View root, String payChannel,
                              ChannelSelection channelGroup) {
        // 更新/保存渠道
        channelGroup.select(payChannel, channelExpanded);

        refreshPayViews(activity, root);

        if (order().getPriceChannel() != null && order().getPriceChannel().excludesCoupon()) {
            setCouponTipVisibility(root, View.GONE);
        } else if (AppContext.getInstance().couponInfo().hasReceivable()) {
            showCouponReceiverTip(activity, root);
        } else if (!couponOverflowAllowed) {
            showAutoSelectedCouponTip(root);
        }
    }

    /**
     * Shows the clickable tip that points to receivable coupons, with the receivable amount in its
     * text; in bz mode the tip is hidden instead.
     */
    final void showCouponReceiverTip(Activity activity, View root) {

        boolean bzMode = AppContext.getInstance().isBzMode();
        if (bzMode) {
            setCouponTipVisibility(root, View.GONE);
            return;
        }

        LinearLayout coupon_tip_lay = setCouponTipVisibility(root, View.VISIBLE);
        // Marks the receivable tip as the one on screen; showAutoSelectedCouponTip clears this
        // flag.
        couponTipShown = true;

        // 注册监听回调
        coupon_tip_lay.setOnClickListener(new CouponReceiverClickListener(this, activity, root));

        coupon_tip_lay.setEnabled(true);
        TextView coupon_tv_tip = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_tv_tip"));
        ImageView coupon_iv_tip = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_iv_tip"));
        coupon_tv_tip.setText(Res.getString(Res.string("m4399_ope_coupon_more_receiver"),
                AppContext.getInstance().couponInfo().priceTexts().receivable.amount));
        coupon_tv_tip.setTextColor(Res.getColor(Res.color("m4399_ope_color_ff5b45")));

        Drawable finger = Res.getDrawable(Res.drawable("m4399_ope_pay_finger_1"));
        // setCompoundDrawables needs drawables whose bounds are already set, so the finger icon
        // gets its own minimum size.
        finger.setBounds(0, 0, finger.getMinimumWidth(), finger.getMinimumHeight());
        coupon_tv_tip.setCompoundDrawables(finger, null, null, null);
        coupon_iv_tip.setVisibility(View.VISIBLE);
    }

    /**
     * Discount is the original amount minus the pay amount: original 100 and pay amount 80 give
     * 20, which shows the money container and the short discount label on the button; the detail
     * lines also need a selected coupon.
     */
    private void bindOrderAmount(View root) {
        OrderModel unifiedOrder = order();
        int originAmount = unifiedOrder.origin.money();
        int discountMoney = originAmount - unifiedOrder.getPayAmount();

        // && binds tighter than ||, so the last clause means quota above the original amount while
        // overflow is disallowed; any of the three hides the overflow row and skips the detail
        // lines.
        if ((discountMoney <= 0)
                || unifiedOrder.getCoupon() == null
                || unifiedOrder.getCoupon().quota > originAmount && !couponOverflowAllowed) {
            // 没有优惠或没有优惠券，或者优惠券面额超额但不允许超额支付
            root.findViewById(Res.id("m4399_ope_pay_over_ll")).setVisibility(View.GONE);
        } else {

            CouponInfo.PriceTexts priceInfo = AppContext.getInstance().couponInfo().priceTexts();

            // 原价
            TextView orderAmount = root.findViewById(Res.id("m4399_ope_pay_order_origin"));
            orderAmount.setText(priceInfo.originLabel);
            Paint oPaint = orderAmount.getPaint();
            oPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // setFlags replaces all flags, so this call leaves the text anti-aliased and struck
            // through.
            oPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

            // 优惠信息明细：具体数值
            TextView orderDiscount = root.findViewById(
                    Res.id("m4399_ope_pay_order_discount"));
            orderDiscount.setText(String.format(priceInfo.discountFormat, discountMoney));

            // Reached only with overflow allowed or a quota within the original amount; a quota of
            // 50 on an original 30 shows an overflow of 20.
            if (unifiedOrder.getCoupon().quota > originAmount) {
                // 超额支付提示
                root.findViewById(Res.id("m4399_ope_pay_over_ll")).setVisibility(View.VISIBLE);
                TextView orderOverflow = root.findViewById(Res.id("m4399_ope_pay_order_overflow"));
                orderOverflow.setText(Html.fromHtml(String.format(priceInfo.overflowFormat,
                        unifiedOrder.getCoupon().quota - originAmount)));
            } else {
                root.findViewById(Res.id("m4399_ope_pay_over_ll")).setVisibility(View.GONE);
            }
        }

        // 优惠信息
        root.findViewById(Res.id("m4399_ope_pay_order_money_container"))
                .setVisibility(discountMoney > 0 ? View.VISIBLE : View.GONE);

        // 按钮上的实付信息
        TextView tv_payable = root.findViewById(
                Res.id("m4399_ope_pay_order_payable_confirm"));
        // The pay amount is shown as a bare number; with no discount the label is hidden and the
        // amount is drawn at 24sp.
        tv_payable.setText(String.valueOf(unifiedOrder.getPayAmount()));
        TextView tv_discount = root.findViewById(
                Res.id("m4399_ope_pay_order_discount_confirm"));

        if (discountMoney > 0) {
            tv_discount.setVisibility(View.VISIBLE);
            tv_discount.setText(Res.getString(Res.string("m4399_ope_pay_order_discount_short"),
                    discountMoney));
        } else {
            tv_discount.setVisibility(View.GONE);
            tv_payable.setTextSize(24);
        }
    }

    private View.OnClickListener createCouponClickListener(Activity activity,
                                                           View root) {
        return new CouponClickListener(this, activity, root);
    }

    /**
     * root must be a ViewGroup, otherwise the cast throws ClassCastException.
     */
    private void bindBottomBanner(View root) {
        CouponInfo.VipLevelInfo vipInfo = AppContext.getInstance().couponInfo().vipLevelInfo();

        PayVipBinder binder = new PayVipBinder();
        binder.bindVipContainer((ViewGroup) root, vipInfo);
    }

    /**
     * Starts a coupon load for the order's original amount; the callback gets this panel, the
     * views and the same amount so it can update the tips later. Without an order or origin
     * nothing is loaded.
     */
    final void requestCouponList(Activity activity, View root) {
        AppContext context = AppContext.getInstance();
        if (null == order() || order().origin == null) {
            return;
        }
        int money = order().origin.money();
        context.couponLoader().load(
                money,
                new CouponBalanceCallback(this, activity, root, context, money));
    }

    // 如果存在最优券，并且面额小于等于订单（或者允许超额支付），需要显示提示
    final void showAutoSelectedCouponTip(View root) {
        // With a selected coupon of quota 50 on an original amount of 30, this returns unless
        // couponOverflowAllowed is true; a quota of 20 always reaches the tip.
        OrderModel unifiedOrder = order();
        int originAmount = unifiedOrder.origin.money();

        if (!order().hasCoupon()
                || (unifiedOrder.getCoupon() == null
                || unifiedOrder.getCoupon().quota > originAmount)
                && (unifiedOrder.getCoupon().quota <= originAmount || !couponOverflowAllowed)) {
            return;
        }

        LinearLayout coupon_tip_lay = setCouponTipVisibility(root, View.VISIBLE);
        TextView coupon_tv_tip = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_tv_tip"));
        ImageView coupon_iv_tip = root.findViewById(
                Res.id("m4399_ope_pay_success_coupon_iv_tip"));
        coupon_tv_tip.setText(Res.getString(Res.string("m4399_ope_coupon_auto_selected")));
        coupon_tv_tip.setTextColor(Res.getColor(Res.color("m4399_ope_pay_orange_ffa92d")));
        Drawable finger = Res.getDrawable(Res.drawable("m4399_ope_pay_finger_2"));
        finger.setBounds(0, 0, finger.getMinimumWidth(), finger.getMinimumHeight());
        coupon_tv_tip.setCompoundDrawables(finger, null, null, null);
        coupon_iv_tip.setVisibility(View.GONE);
        // Unlike the receivable tip, this one is disabled and has no arrow image, so it only
        // informs.
        coupon_tip_lay.setEnabled(false);
        couponTipShown = false;
    }

    /**
     * Called on first bind and after each channel change; the coupon entry is bound last and
     * attaches its click listener there.
     */
    final void refreshPayViews(Activity activity, View root) {
        bindBottomBanner(root);
        bindBaseViews(root);
        bindOrderAmount(root);
        bindCouponEntry(activity, root);
    }

    /**
     * @param root       支付中心视图
     * @param channelExp 是否展开渠道列表，true-拉起时就展开所有支付渠道
     * @param couponExp  是否允许超额使用优惠券
     * @param channels   已选中渠道
     */
    @Override
    public void initView(AbsActivity activity, View root, boolean channelExp,
                         boolean couponExp, ChannelSelection channels, PayCallback payCallback) {
        // The flags are stored before binding, since the channel list and the amount views read
        // them.
        this.channelExpanded = channelExp;
        this.couponOverflowAllowed = couponExp;
        this.payCallback = payCallback;
        titleBar(activity, root).title(Res.string("m4399_ope_pay_action_4399"))
                .toolsLayout(Res.layout("m4399_ope_pay_faq_entry_short"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FaqFragment.open(activity);
                    }
                });

        bindChannelList(activity, root, channels);
        refreshPayViews(activity, root);

        if (order().getPriceChannel() != null && order().getPriceChannel().excludesCoupon()) {
            return;
        }

        // Both tips may be set here; the receivable tip runs second and overwrites the text,
        // colour and click state, so it wins when both apply.
        if (!couponExp) {
            showAutoSelectedCouponTip(root);
        }

        if (AppContext.getInstance().couponInfo().hasReceivable()) {
            showCouponReceiverTip(activity, root);
        }
    }
}
