package cn.m4399.operate;

import org.json.JSONObject;

/**
 * One coupon of the user's coupon list (pay-couponList.html): its quota (yuan off), the least
 * recharge it needs, and its icon title and type. Usable until it expires (expire, seconds; 0
 * never).
 */
public class Coupon {
    public String couponId;
    public String name;
    public int quota;
    public int minRecharge;
    public String iconTitle;
    public int iconType;
    public long expire;

    public void load(JSONObject json) {
        couponId = json.optString("id");
        name = json.optString("name");
        quota = json.optInt("quota");
        minRecharge = json.optInt("min_recharge");
        iconTitle = json.optString("icon_title");
        iconType = json.optInt("icon_type");
        expire = json.optLong("expire");
    }

    public boolean isAvailable() {
        return expire == 0 || expire * 1000 > System.currentTimeMillis();
    }

    /**
     * True when the coupon alone pays the whole money, e.g. quota 10 covers money 10 but not 11.
     */
    public boolean isUsableFor(int money) {
        return isAvailable() && quota >= money && money >= minRecharge;
    }
}
