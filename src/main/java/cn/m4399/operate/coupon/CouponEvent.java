/*
 * Defines a coupon-specific XEvent that carries one of four integer event types. obtain creates an
 * instance for a type, and tag creates the matching XEventTag keyed by this class and that type.
 */
package cn.m4399.operate.coupon;

import androidx.annotation.Keep;

import cn.m4399.operate.support.xbus.XEvent;
import cn.m4399.operate.support.xbus.XEventTag;

@Keep
public class CouponEvent extends XEvent {
    public static final int USER_CENTER_CANCEL = 1, USER_CENTER_OPEN = 2, BOX_DOWNLOAD_CLOSE = 3,
            BOX_DOWNLOAD_OPEN = 4;

    public CouponEvent(int enumType) {
        super(enumType);
    }

    public static CouponEvent obtain(int enumType) {
        return new CouponEvent(enumType);
    }

    public static XEventTag tag(int enumType) {
        return new XEventTag(CouponEvent.class, enumType);
    }
}
