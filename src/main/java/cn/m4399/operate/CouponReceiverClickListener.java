package cn.m4399.operate;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.recharge.coupon.CouponListDialog;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * The receiver tip: offers the coupon still to receive; once received, the coupons of the order
 * are loaded again.
 */
class CouponReceiverClickListener implements View.OnClickListener {
    private final PayPanel panel;
    private final Activity activity;
    private final View root;

    CouponReceiverClickListener(PayPanel panel, Activity activity, View root) {
        this.panel = panel;
        this.activity = activity;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        CouponInfo.Receivable receivable =
                AppContext.getInstance().couponInfo().priceTexts().receivable;
        panel.couponListDialog = new CouponListDialog(activity, receivable, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    panel.requestCouponList(activity, root);
                }
            }
        });
        panel.couponListDialog.show();
    }
}
