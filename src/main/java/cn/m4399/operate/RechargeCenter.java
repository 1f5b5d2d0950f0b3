package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.Map;

/**
 * Entry of a recharge: reads the game's order map, loads the pay state for that order and opens the
 * pay screen; the result of the payment reaches the game's listener.
 * <p>
 * The map takes the keys of a cloud pay order (cf. CloudPayHandler): money (required, > 0), mark
 * (required), support_excess, commodity and passthrough.
 */
public class RechargeCenter {
    private static final RechargeCenter INSTANCE = new RechargeCenter();

    private final Channels channels = new Channels();
    private OperateCenter.OnRechargeFinishedListener listener;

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
     * Pays a parsed order: loads the pay state for it, then opens the pay screen. dlg is shown while
     * the state loads.
     */
    public void pay(Activity activity, ProgressDialog dlg, Order order,
                    OperateCenter.OnRechargeFinishedListener listener) {
        this.listener = listener;
        dlg.dismiss();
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
