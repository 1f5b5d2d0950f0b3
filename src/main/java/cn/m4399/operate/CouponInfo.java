package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Coupon facts for the pay panel (CouponInfoLoader): a coupon the user may still receive for this
 * amount, the price texts around it, and the user's VIP level.
 */
public class CouponInfo {
    private final PriceTexts priceTexts = new PriceTexts();
    private final VipLevelInfo vipLevelInfo = new VipLevelInfo();

    public CouponInfo(JSONObject json) {
        JSONObject receivable = json.optJSONObject("receivable");
        if (receivable != null) {
            priceTexts.receivable = new Receivable();
            priceTexts.receivable.id = receivable.optString("id");
            priceTexts.receivable.amount = receivable.optInt("amount");
        }
        priceTexts.originLabel = json.optString("origin_label");
        priceTexts.discountFormat = json.optString("discount_format");
        priceTexts.overflowFormat = json.optString("overflow_format");
        JSONObject vip = json.optJSONObject("vip");
        if (vip != null) {
            vipLevelInfo.level = vip.optInt("level");
            vipLevelInfo.title = vip.optString("title");
            vipLevelInfo.icon = vip.optString("icon");
        }
    }

    public boolean hasReceivable() {
        return priceTexts.receivable != null && priceTexts.receivable.amount > 0;
    }

    public PriceTexts priceTexts() {
        return priceTexts;
    }

    public VipLevelInfo vipLevelInfo() {
        return vipLevelInfo;
    }

    public static class PriceTexts {
        public Receivable receivable;
        public String originLabel;
        public String discountFormat;
        public String overflowFormat;
    }

    public static class Receivable {
        public String id;
        public int amount;
    }

    public static class VipLevelInfo {
        public int level;
        public String title;
        public String icon;
    }
}
