package cn.m4399.operate;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One pay channel of the pay config: the amounts it takes (min..max yuan, 0 = no upper bound), its
 * coupon rule (0 takes coupons, 1 rejects them, 2 only without other discounts) and whether it can
 * pay a commodity order or more than the order money. Sorted by sortKey.
 */
public class ChannelInfo implements Comparable<ChannelInfo> {
    public static final int COUPON_TAKEN = 0;
    public static final int COUPON_REJECTED = 1;
    public static final int COUPON_EXCLUDED = 2;

    public String channelId;
    public String name;
    public boolean closed;
    public int rank;
    public int sortKey;
    public int minAmount;
    public int maxAmount;
    public int couponRule;
    public boolean commodity;
    public boolean excess;

    public ChannelInfo(JSONObject json) {
        channelId = json.optString("id");
        name = json.optString("name");
        closed = json.optInt("closed") == 1;
        rank = json.optInt("rank");
        sortKey = rank;
        minAmount = json.optInt("min", 1);
        maxAmount = json.optInt("max", 0);
        couponRule = json.optInt("coupon", COUPON_TAKEN);
        commodity = json.optInt("commodity", 1) == 1;
        excess = json.optInt("excess", 1) == 1;
    }

    public boolean supports(int money) {
        return money >= minAmount && (maxAmount <= 0 || money <= maxAmount);
    }

    /**
     * A commodity order needs a channel that pays commodities; an excess order may be raised to the
     * channel's minimum, so only the upper bound counts for it.
     */
    public boolean supports(int money, boolean supportExcess, boolean hasCommodity) {
        if (hasCommodity && !commodity) {
            return false;
        }
        if (supportExcess && excess) {
            return maxAmount <= 0 || money <= maxAmount;
        }
        return supports(money);
    }

    /**
     * The amount to pay on this channel: an excess order below the minimum is raised to it, any
     * other order keeps its money.
     */
    public int assignAmount(int money, boolean supportExcess, boolean hasCommodity) {
        if (supportExcess && excess && !hasCommodity && money < minAmount) {
            return minAmount;
        }
        return money;
    }

    public boolean rejectsCoupon() {
        return couponRule == COUPON_REJECTED;
    }

    public boolean excludesCoupon() {
        return couponRule == COUPON_EXCLUDED;
    }

    @Override
    public int compareTo(ChannelInfo o) {
        return Integer.compare(sortKey, o.sortKey);
    }

    @NonNull
    @Override
    public String toString() {
        return "ChannelInfo{id='" + channelId + "', closed=" + closed + ", rank=" + rank + ", min="
                + minAmount + ", max=" + maxAmount + ", coupon=" + couponRule + '}';
    }
}
