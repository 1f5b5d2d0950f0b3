package cn.m4399.operate;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * End of the panel's coupon reload (PayPanel.requestCouponList): rebinds the panel with the new
 * coupons, then loads the coupon facts of the amount, whose end sets the tips.
 */
class CouponBalanceCallback implements AlListener<Void> {
    final PayPanel panel;
    final Activity activity;
    final View view;
    final AppContext context;
    final int money;

    CouponBalanceCallback(PayPanel panel, Activity activity, View view, AppContext context, int money) {
        this.panel = panel;
        this.activity = activity;
        this.view = view;
        this.context = context;
        this.money = money;
    }

    @Override
    public void onFinished(AlResult<Void> result) {
        if (null == panel.order()) {
            return;
        }
        panel.refreshPayViews(activity, view);
        new CouponInfoLoader().load(money, new CouponRefreshListener(this));
    }
}
