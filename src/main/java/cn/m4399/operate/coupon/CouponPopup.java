package cn.m4399.operate.coupon;

/**
 * The popup chain of one popup response: prepared when the response arrives, cleared when its last
 * popup closes or the user changes. While it runs the coupons count as showing.
 */
class CouponPopup {

    void prepare() {
        CouponManager.getInstance().setCouponShowing(true);
    }

    void clear() {
        CouponManager.getInstance().setCouponShowing(false);
    }
}
