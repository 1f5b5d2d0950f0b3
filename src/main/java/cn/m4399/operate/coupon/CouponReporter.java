package cn.m4399.operate.coupon;

import android.app.Activity;

import cn.m4399.operate.provider.SdkProvider;

/**
 * Told by the pay success pages: a payment may have used or earned coupons, so the coupon view
 * reloads the user's list.
 */
public class CouponReporter {

    public void report(Activity activity) {
        SdkProvider.getInstance().attachContext(activity);
        SdkProvider.getInstance().couponProvider.refreshCouponView();
    }
}
