/*
 * Reacts to a finished coupon load by choosing which coupon tip the parent's pay panel shows,
 * reading the shared coupon info from the parent's context rather than the result passed in.
 */
package cn.m4399.operate;

import android.view.View;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

class CouponRefreshListener implements AlListener<CouponInfo> {
    final CouponBalanceCallback parent;

    CouponRefreshListener(CouponBalanceCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFinished(AlResult<CouponInfo> result) {
        // With no order or price channel there is nothing to judge, so the tip is left as it is.
        if (null == parent.panel.order()
                || null == parent.panel.order().getPriceChannel()) {
            return;
        }

        if (!parent.panel.order().getPriceChannel().excludesCoupon()) {
            if (parent.context.couponInfo().hasReceivable()) {
                parent.panel.showCouponReceiverTip(parent.activity, parent.view);
                return;
            }
            if (!parent.panel.couponOverflowAllowed) {
                parent.panel.showAutoSelectedCouponTip(parent.view);
                return;
            }
        }

        // Reached when the price channel excludes coupons, or when overflow is allowed and nothing
        // is receivable.
        parent.panel.setCouponTipVisibility(parent.view, View.GONE);
    }
}
