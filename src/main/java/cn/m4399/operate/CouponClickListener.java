package cn.m4399.operate;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.recharge.coupon.CouponSelectorDialog;

/**
 * The coupon row: opens the selector of the coupons available on the current channel; the pick
 * becomes the order's coupon, the amount is assigned again and the panel rebound.
 */
class CouponClickListener implements View.OnClickListener {
    private final PayPanel panel;
    private final Activity activity;
    private final View root;

    CouponClickListener(PayPanel panel, Activity activity, View root) {
        this.panel = panel;
        this.activity = activity;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        panel.couponSelectorDialog = new CouponSelectorDialog(activity, panel.availableCoupons(),
                new CouponSelectorDialog.OnCouponPickedListener() {
                    @Override
                    public void onPicked(Coupon coupon) {
                        OrderModel order = panel.order();
                        order.setCouponId(null == coupon ? null : coupon.couponId);
                        // The amount depends on whether the coupon covers the order.
                        order.setChannelId(order.getChannelId());
                        order.updateRule();
                        panel.refreshPayViews(activity, root);
                    }
                });
        panel.couponSelectorDialog.show();
    }
}
