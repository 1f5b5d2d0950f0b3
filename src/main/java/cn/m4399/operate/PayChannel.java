package cn.m4399.operate;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.order.history.OrderDbModel;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * One way to pay an order. start() checks the channel can afford it, submits the order to the pay
 * server with the channel's own params, checks the reply and hands it to pay(), which runs the
 * channel's payment and reports its PayStatus. state: 0 idle, 1 order submitted, 2 paying.
 */
public abstract class PayChannel {
    private static final String PAY_INDEX_URL = "https://m.4399api.com/openapiv2/pay-index.html";
    public static final String YOUBI = "68";

    protected String channelId;
    private OrderModel orderModel;
    private int state;

    /**
     * The implementation for a channel id: Youbi pays from the balance, any other channel through
     * the Alipay app.
     */
    public static PayChannel create(String channelId) {
        PayChannel channel = YOUBI.equals(channelId) ? new YoubiExchange() : new AliPayChannel();
        channel.channelId = PayChannelId.resolve(channelId);
        return channel;
    }

    public void start(final FragmentActivity activity, PayOrder order, final AlListener<PayStatus> listener) {
        final OrderModel model = (OrderModel) order;
        orderModel = model;
        AlResult<Void> affordable = checkAffordable(channelId);
        if (!affordable.success()) {
            listener.onFinished(toPayResult(affordable));
            return;
        }

        Map<String, String> params = PayRequest.buildPayParams(model.origin);
        params.put("pay_type", channelId);
        params.put("pay_money", String.valueOf(model.getPayAmount()));
        if (model.hasCoupon()) {
            params.put("coupon_id", model.getCouponId());
        }
        params.putAll(model.extra);
        params.putAll(buildParams());
        setState(1);
        Request.post().api(PAY_INDEX_URL)
                .loggable(AppContext.logger)
                .body(params)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        JSONObject json = result.success() ? result.data().json() : null;
                        if (json == null || !checkResponse(json)) {
                            setState(0);
                            listener.onFinished(toPayResult(new AlResult<Void>(3, false, result.message())));
                            return;
                        }
                        String porder = json.optString("porder");
                        orderModel.setPayId(porder);
                        AppContext.getInstance().getPayFlow().setPorder(porder);
                        record(porder);
                        pay(activity, json, listener);
                    }
                });
    }

    /**
     * Puts the submitted order in the user's local history as processing (status 2), undelivered.
     */
    private void record(String porder) {
        UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        OrderDbModel row = new OrderDbModel();
        row.userId = user.uid;
        row.userName = user.name;
        row.serverId = user.server;
        row.gameUnion = AppContext.getInstance().getPayConfig().gameUnion;
        row.money = orderModel.origin.money();
        row.commodity = orderModel.origin.commodity();
        row.mark = orderModel.origin.mark();
        row.passThrough = orderModel.origin.passthrough();
        row.supportExcess = orderModel.origin.supportExcess();
        row.channelId = channelId;
        row.payable = orderModel.getPayAmount();
        row.payId = porder;
        Coupon coupon = orderModel.getCoupon();
        if (coupon != null) {
            row.couponId = coupon.couponId;
            row.couponName = coupon.name;
            row.couponAmount = coupon.quota;
        }
        row.createAt = System.currentTimeMillis();
        row.status = 2;
        new OrderHistory(user.uid, AppContext.getInstance().getPayConfig().historyDays).add(row);
    }

    protected OrderModel getOrderModel() {
        return orderModel;
    }

    /** Params this channel adds to the order submit. */
    protected abstract Map<String, String> buildParams();

    /** Whether the user can pay on this channel before the order is submitted; by default yes. */
    protected AlResult<Void> checkAffordable(String channelConfig) {
        return AlResult.OK;
    }

    /** Whether the submit reply holds what pay() needs. */
    protected abstract boolean checkResponse(JSONObject response);

    /** Runs the payment for the submitted order and reports its status. */
    protected abstract void pay(FragmentActivity activity, JSONObject response, AlListener<PayStatus> listener);

    protected void onPayStart() {
        setState(2);
    }

    protected void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** Puts a channel result into the session's pay status and hands that on. */
    protected AlResult<PayStatus> toPayResult(AlResult<?> result) {
        PayStatus status = AppContext.getInstance().state().setCode(result.code()).setDetails(result.message());
        setState(0);
        return new AlResult<>(result.code(), result.success(), result.message(), status);
    }
}
