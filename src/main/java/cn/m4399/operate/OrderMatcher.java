/*
 * Checks order models against a saved expectation. matches compares a coupon id and pay amount
 * stored by setMatch. matchesOrder compares the order mark plus the current uid with the prefix
 * plus the uid captured at construction.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.provider.SdkProvider;

class OrderMatcher {
    /**
     * Captured once, when the matcher is created; matchesOrder reads the uid again at call time.
     */
    final String uid = SdkProvider.getInstance().getUserOrEmpty().uid;
    final String prefix;
    final int type;
    String matchText;
    int matchCode;

    OrderMatcher(int type, String prefix) {
        this.type = type;
        this.prefix = prefix;
    }

    void setMatch(String matchText, int matchCode) {
        this.matchText = matchText;
        this.matchCode = matchCode;
    }

    boolean matches(OrderModel model) {
        if (model.hasCoupon()) {
            return TextUtils.equals(model.getCouponId(), matchText)
                    && matchCode == model.getPayAmount();
        }

        // A model without a coupon matches only when no match text was set, that is, null or
        // empty.
        return TextUtils.isEmpty(matchText);
    }

    boolean matchesOrder(OrderModel model) {
        Order order = model.origin;
        final String uid =
                SdkProvider.getInstance().getUserOrEmpty().uid;

        return TextUtils.equals(order.mark() + uid, prefix + this.uid);
    }
}
