package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import java.util.List;

/**
 * Pay-session hub: the pay config, the user's coupons, the Youbi balance, the order being paid, its
 * pay flow (server order id), the status of the last payment and the server's pay result. One instance; getInstance(), instance()
 * and current() all return it.
 */
public class AppContext {
    public static boolean LOG_ENABLED = false;
    public static final JULLogger logger = JUL.getLogger("Recharge");
    private static final AppContext INSTANCE = new AppContext();

    private PayConfig payConfig = new PayConfig();
    private final CouponManager couponManager = new CouponManager();
    private final PayFlow payFlow = new PayFlow();
    private final RechargeSettings rechargeSettings = new RechargeSettings();
    private OrderModel order;
    private OperateCenter.OnRechargeFinishedListener rechargeListener;
    private PayStatus payStatus;
    private int youbiBalance;
    private CouponInfo couponInfo = new CouponInfo(new org.json.JSONObject());
    private boolean bzMode;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static AppContext instance() {
        return INSTANCE;
    }

    public static AppContext current() {
        return INSTANCE;
    }

    public PayConfig payConfig() {
        return payConfig;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public void setPayConfig(PayConfig payConfig) {
        this.payConfig = payConfig;
    }

    /**
     * The user's pay coupons (pay-couponList.html); coupons().find(id) looks among the usable ones.
     */
    public CouponManager.CouponList coupons() {
        return couponManager.getCoupons();
    }

    public CouponManager getCouponManager() {
        return couponManager;
    }

    public CouponManager couponLoader() {
        return couponManager;
    }

    public List<Coupon> getCoupons() {
        return coupons().usable;
    }

    public List<Coupon> getUnusableCoupons() {
        return coupons().unusable;
    }

    /**
     * Starts paying an order (RechargeCenter loads the pay state and opens the pay screen); the
     * listener is also told what postResult posts.
     */
    public void pay(Activity activity, ProgressDialog dlg, Order order, OperateCenter.OnRechargeFinishedListener listener) {
        rechargeListener = listener;
        RechargeCenter.getInstance().pay(activity, dlg, order, listener);
    }

    /**
     * Tells the listener of the last pay() a result that needs no pay screen.
     */
    public void postResult(AlResult<Void> result) {
        if (rechargeListener != null) {
            rechargeListener.onRechargeFinished(result.success(), result.code(), result.message());
        }
    }

    /**
     * A cloud client's device and user: the pay config is kept for the same game, else cleared;
     * a new uid gets its own order history.
     */
    public void bindDevice(String device, String uid) {
        RechargeCenter.getInstance().payState.checkPayConfig(device, uid);
    }

    /**
     * The order being paid; order(), getOrder(), getOrderModel() and currentOrder() all return it.
     */
    public OrderModel currentOrder() {
        return order;
    }

    public OrderModel order() {
        return order;
    }

    public OrderModel getOrder() {
        return order;
    }

    public OrderModel getOrderModel() {
        return order;
    }

    /**
     * Starts a pay session for an order: a fresh status, no server order yet, the config's currency.
     */
    public synchronized void setOrder(OrderModel order) {
        this.order = order;
        payStatus = null;
        payFlow.setPorder(null);
        rechargeSettings.result = null;
        if (order != null) {
            order.setCurrency(payConfig.currency);
        }
    }

    /**
     * The status of the current payment; payStatus() and getRechargeStatus() are the same object.
     */
    public synchronized PayStatus state() {
        if (payStatus == null) {
            payStatus = new PayStatus(PayStatus.CODE_UNKNOWN);
        }
        return payStatus;
    }

    public PayStatus payStatus() {
        return state();
    }

    public PayStatus getRechargeStatus() {
        return state();
    }

    /**
     * Tells the listener the status of the current payment (code 0 paid).
     */
    public void deliverRechargeResult(OpeResultListener listener) {
        PayStatus status = state();
        listener.onResult(status.code, status.details);
    }

    /**
     * The session holds no order any more (none started, or it was ended), so results have nowhere to go.
     */
    public boolean isBroken() {
        return order == null;
    }

    /**
     * A pay result query is running.
     */
    public boolean isBusy() {
        return rechargeSettings.querying;
    }

    public RechargeSettings rechargeSettings() {
        return rechargeSettings;
    }

    /**
     * The last pay result the server gave for this order (empty until queryPayResult succeeds).
     */
    public PayQuery.Result getPayResult() {
        PayQuery.Result result = rechargeSettings.result;
        return result != null ? result : new PayQuery.Result(new org.json.JSONObject());
    }

    public PayQuery.Result getTips() {
        return getPayResult();
    }

    /**
     * Coupon facts of the current order's amount (CouponInfoLoader); empty until loaded.
     */
    public CouponInfo couponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public PayFlow getPayFlow() {
        return payFlow;
    }

    public int getYoubiBalance() {
        return youbiBalance;
    }

    public void setYoubiBalance(int youbiBalance) {
        this.youbiBalance = youbiBalance;
    }

    /**
     * Test-recharge mode: the pay config switched it on and the user is on the whitelist.
     */
    public boolean isBzMode() {
        return bzMode && payConfig.bzTestSwitched;
    }

    public void setBzMode(boolean bzMode) {
        this.bzMode = bzMode;
    }

    /**
     * The pay result query of the current order and the service contact of the pay config.
     */
    public class RechargeSettings {
        private PayQuery.Result result;
        private boolean querying;

        public void queryPayResult(final AlListener<PayQuery.Result> listener) {
            querying = true;
            new PayQuery(payFlow.getPorder()).query(new AlListener<PayQuery.Result>() {
                @Override
                public void onFinished(AlResult<PayQuery.Result> r) {
                    querying = false;
                    if (r.data() != null) {
                        result = r.data();
                    }
                    listener.onFinished(r);
                }
            });
        }

        public String serviceContact() {
            return TextUtils.isEmpty(payConfig.customerTel) ? payConfig.customerQQ : payConfig.customerTel;
        }
    }

    /**
     * The server's order id (porder) of the order being paid.
     */
    public static class PayFlow {
        private String porder;

        public String getPorder() {
            return porder;
        }

        public void setPorder(String porder) {
            this.porder = porder;
        }

        @NonNull
        @Override
        public String toString() {
            return "PayFlow{porder='" + porder + "'}";
        }
    }
}
