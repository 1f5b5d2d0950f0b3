package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.List;
import java.util.Map;

/**
 * Entry of a recharge: reads the game's order map, loads the pay state for that order and opens the
 * pay screen (PayFragment); when that screen closes, the status of its payment reaches the game's
 * listener.
 * <p>
 * The map takes the keys of a cloud pay order (cf. CloudPayHandler): money (required, > 0), mark
 * (required), support_excess, commodity and passthrough.
 */
public class RechargeCenter {
    private static final RechargeCenter INSTANCE = new RechargeCenter();

    private final Channels channels = new Channels();
    final PayStateManager payState = new PayStateManager();
    private OperateCenter.OnRechargeFinishedListener listener;
    // Whether the pay screen made a payment.
    private boolean paid;

    public static RechargeCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The channels of the pay config.
     */
    public Channels getChannels() {
        return channels;
    }

    public void recharge(Activity activity, Map<String, String> args,
                         OperateCenter.OnRechargeFinishedListener listener) {
        AppContext.logger.v("Recharge: {0}", args);
        Order order = parseOrder(args);
        if (null == order) {
            if (null != listener) {
                listener.onRechargeFinished(false, 5,
                        Res.getString(Res.string("m4399_ope_pay_error_order_args")));
            }
            return;
        }
        pay(activity, ProgressDialog.show(activity, Res.string("m4399_ope_loading")), order, listener);
    }

    /**
     * Pays a parsed order: loads the pay config and the pay state of the order (balance, coupon
     * facts, coupons), picks the first channel that takes the order and the best coupon, then opens
     * the pay screen. dlg shows while loading.
     */
    public void pay(final Activity activity, final ProgressDialog dlg, Order order,
                    OperateCenter.OnRechargeFinishedListener listener) {
        this.listener = listener;
        this.paid = false;
        final OrderModel model = OrderModel.create(order);
        payState.loadPayConfig(new AlListener<PayConfig>() {
            @Override
            public void onFinished(AlResult<PayConfig> result) {
                if (!result.success() || payState.getPayConfig().isEmpty()) {
                    dlg.dismiss();
                    deliver(false, result.success() ? 3 : result.code(),
                            Res.getString(Res.string("m4399_ope_pay_error_config")));
                    return;
                }
                AppContext ctx = AppContext.getInstance();
                ctx.setPayConfig(payState.getPayConfig());
                ctx.setOrder(model);
                model.setChannelId(firstChannel(model));
                payState.queryPayInfo(activity, new OpeResultListener() {
                    @Override
                    public void onResult(int code, String message) {
                        dlg.dismiss();
                        selectBestCoupon(model);
                        AbsActivity.Launcher(activity, OperateActivity.class)
                                .fragment(PayFragment.class).start();
                    }
                });
            }
        });
    }

    /**
     * The first open channel, in the pay screen's order, that takes the order's amount.
     */
    private String firstChannel(OrderModel model) {
        List<ChannelInfo> channels = AppContext.getInstance().getPayConfig().getSortedChannels();
        for (ChannelInfo channel : channels) {
            if (!channel.closed && model.isChannelAvailable(channel)) {
                return channel.channelId;
            }
        }
        return channels.get(0).channelId;
    }

    private void selectBestCoupon(OrderModel model) {
        Coupon best = AppContext.getInstance().coupons().best;
        if (null != best && model.isCouponAvailableFor(model.getChannelId(), best)) {
            model.setCouponId(best.couponId);
            // The amount depends on whether the coupon covers the order.
            model.setChannelId(model.getChannelId());
        }
        model.updateRule();
    }

    /**
     * A payment of the pay screen ended with a status (AppContext.state()): its status page shows.
     */
    void onPayFinished(AbsActivity activity, AlResult<PayStatus> result) {
        AppContext.logger.v("Recharge paid: {0}", result);
        paid = true;
        payState.payStatusTracker.show(activity);
    }

    /**
     * The pay screen closed: the game gets the status of the payment, or a cancel when none was
     * made.
     */
    void onClosed() {
        PayStatus status = AppContext.getInstance().state();
        if (!paid) {
            status.setCode(1).setDetailsRes(Res.string("m4399_ope_pay_status_cancelled_details"));
        }
        deliver(status.isSuccess(), status.code, status.details);
    }

    /**
     * Tells the game the end of the recharge, once.
     */
    private void deliver(boolean success, int code, String message) {
        OperateCenter.OnRechargeFinishedListener l = listener;
        listener = null;
        if (null != l) {
            l.onRechargeFinished(success, code, message);
        }
    }

    private Order parseOrder(Map<String, String> args) {
        if (null == args) {
            return null;
        }
        int money = 0;
        try {
            money = Integer.parseInt(args.get("money"));
        } catch (NumberFormatException ignore) {
        }
        String mark = args.get("mark");
        if (money <= 0 || TextUtils.isEmpty(mark)) {
            return null;
        }

        Order order = new Order(money, mark);
        order.supportExcess(Boolean.parseBoolean(args.get("support_excess")));
        String commodity = args.get("commodity");
        if (!TextUtils.isEmpty(commodity)) {
            order.commodity(commodity);
        }
        order.passthrough(args.get("passthrough"));
        return order;
    }

    /**
     * Lookup of the pay config's channels by id.
     */
    public static class Channels {
        public ChannelInfo find(String channelId) {
            return AppContext.getInstance().getPayConfig().findChannel(channelId);
        }
    }
}
