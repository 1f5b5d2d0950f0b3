package cn.m4399.operate;

import org.json.JSONObject;

/**
 * One coupon of the user's coupon list (pay-couponList.html).
 */
public class Coupon {
    public String couponId;

    public void load(JSONObject json) {
        couponId = json.optString("id");
    }
}
