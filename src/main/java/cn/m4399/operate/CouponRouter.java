package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkProvider;

/**
 * The step after the post-login coupon popups: the coupon view shows the user's coupons as they
 * are now (claims in the popups may have changed them).
 */
public class CouponRouter {

    public static void route(Activity activity) {
        SdkProvider.getInstance().attachContext(activity);
        SdkProvider.getInstance().couponProvider.refreshCouponView();
    }

    // No popups this time; the coupon view still loads the list.
    public static void onPopupFailed(Activity activity) {
        route(activity);
    }
}
