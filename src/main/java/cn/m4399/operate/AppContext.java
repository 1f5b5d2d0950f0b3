package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay-session hub: the pay config, the user's coupons, the Youbi balance, the current pay flow
 * (server order id) and the status of the last payment. One instance; getInstance(), instance()
 * and current() all return it.
 */
public class AppContext {
    public static boolean LOG_ENABLED = false;
    public static final JULLogger logger = JUL.getLogger("Recharge");
    private static final AppContext INSTANCE = new AppContext();

    private PayConfig payConfig = new PayConfig();
    private final CouponList coupons = new CouponList();
    private final PayFlow payFlow = new PayFlow();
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

    public CouponList coupons() {
        return coupons;
    }

    public List<Coupon> getCoupons() {
        return coupons.all();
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
     * The coupons the user holds for the current order.
     */
    public static class CouponList {
        private final List<Coupon> list = new ArrayList<>();

        public synchronized void replace(List<Coupon> coupons) {
            list.clear();
            list.addAll(coupons);
        }

        public synchronized List<Coupon> all() {
            return new ArrayList<>(list);
        }

        public synchronized Coupon find(String couponId) {
            for (Coupon coupon : list) {
                if (coupon.couponId != null && coupon.couponId.equals(couponId)) {
                    return coupon;
                }
            }
            return null;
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
