/*
 * Tracks one Order through payment: the chosen channel, coupon id, currency rate, assigned amount,
 * pay id, mark and extra values. It derives the amount due and the PayPrice to charge. create
 * picks the excess or the normal subclass, and each subclass decides channel and coupon
 * availability and builds the price. Channels and coupons are looked up by id from AppContext each
 * time they are needed. setChannelId recomputes assignedAmount and clears extra, so extras belong
 * after it, and currency must be set before getPayment.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public abstract class OrderModel implements PayOrder {
    public static final String KEY_STR = "kastr";
    public static final String KEY_PWD = "kapwd";

    /**
     * Cleared on every setChannelId call, so values put earlier are lost when the channel changes.
     */
    public final Map<String, String> extra = new HashMap<>();
    public final Order origin;
    /**
     * Built from the order's money and mark. updateRule stores the coupon id and current pay
     * amount in it, and canPay and canRefund match this model against it.
     */
    public final OrderMatcher priceRule;

    protected CurrencyRate currency;
    protected String channelId;
    protected int assignedAmount;
    private String couponId;
    private String payId;
    private String mark;
    /**
     * The time at which the pay id was set.
     */
    private long createAt;

    protected OrderModel(Order origin) {
        this.origin = origin;
        priceRule = new OrderMatcher(origin.money(), origin.mark());
    }

    public static OrderModel create(Order order) {
        // Orders that support excess payment get ExcessOrderModel; every other order gets
        // NormalOrderModel.
        return order.supportExcess() ? new ExcessOrderModel(order) : new NormalOrderModel(order);
    }

    public int getAssignedAmount() {
        return assignedAmount;
    }

    public OrderModel putExtra(String key, CharSequence value) {
        // String.valueOf stores a null value as the text "null".
        extra.put(key, String.valueOf(value));
        return this;
    }

    protected abstract PayPrice createPaymentFor(Coupon coupon);

    public void setAssignedAmount(int assign) {
        assignedAmount = assign;
    }

    public void setCurrency(CurrencyRate currency) {
        this.currency = currency;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;

        final int rawAmount = origin.money();
        // Don't re-assign amount if there is an effective coupon
        final boolean couponTakeEffect = !(TextUtils.isEmpty(channelId) || !isCouponValid());
        // A channel missing from the pay config takes the raw amount.
        final ChannelInfo channel = findChannel(channelId);
        // Otherwise the channel decides the amount from the raw money and the excess and commodity
        // flags.
        assignedAmount = couponTakeEffect || channel == null ? rawAmount : channel.assignAmount(rawAmount,
                origin.supportExcess(), origin.hasCommodity());
        extra.clear();
    }

    public boolean checkCoupon(int assignedAmount, Coupon coupon) {
        // Example: a coupon with minRecharge 10 fails for an amount of 9 and passes for 10. A null
        // coupon always fails.
        return coupon != null && coupon.isAvailable() && assignedAmount >= coupon.minRecharge;
    }

    /**
     * Check if the channel is available for the order.
     *
     * @param channel The available channel for current order.
     * @return true: This channel is available.
     */
    public abstract boolean isChannelAvailable(ChannelInfo channel);

    public abstract boolean isCouponAvailableFor(String channelId, Coupon coupon);

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    protected boolean isCouponCovering(Coupon coupon) {
        // When this holds, isCouponValid is true and getPayAmount returns 0.
        return coupon != null && coupon.isUsableFor(origin.money());
    }

    public ChannelInfo getPriceChannel() {
        return findChannel(channelId);
    }

    protected final ChannelInfo findChannel(String channelId) {
        return AppContext.getInstance().payConfig().findChannel(channelId);
    }

    protected final Coupon findCoupon(String couponId) {
        return AppContext.getInstance().coupons().find(couponId);
    }

    public String getChannelId() {
        return channelId;
    }

    public Coupon getCoupon() {
        return AppContext.getInstance().coupons().find(couponId);
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
        // Each new pay id resets createAt to the current time.
        createAt = System.currentTimeMillis();
    }

    public long getCreateAt() {
        return createAt;
    }

    public boolean isChannelAvailable(String channelId) {
        ChannelInfo priceChannel = findChannel(channelId);

        return priceChannel != null && isChannelAvailable(priceChannel);
    }

    public PayPrice getPayment() {
        Coupon coupon = findCoupon(couponId);

        // Uses the coupon path only when the stored id resolves to a coupon in the store.
        return coupon == null ? createPayment() : createPaymentFor(coupon);
    }

    public boolean hasCoupon() {
        // The id must be non-empty and must also still resolve; a coupon removed from the store
        // counts as no coupon.
        return !TextUtils.isEmpty(couponId) && getCoupon() != null;
    }

    public boolean isCouponValid() {
        return isCouponCovering(getCoupon());
    }

    public String getMark() {
        return mark;
    }

    public void updateRule() {
        // Captures getPayAmount at call time, so it must run after the channel and coupon are
        // final, or canPay compares against a stale amount.
        priceRule.setMatch(couponId, getPayAmount());
    }

    public String getPayId() {
        return payId;
    }

    /**
     * Amount still to be paid after the coupon, if any, is applied.
     */
    public int getPayAmount() {
        // A covering coupon makes the amount 0. A missing channel or one that rejects coupons
        // keeps assignedAmount. Otherwise the quota is subtracted; for example, assigned 100 with
        // quota 20 gives 80.
        if (hasCoupon()) {
            if (isCouponValid()) {
                return 0;
            }

            Coupon coupon = getCoupon();

            return getPriceChannel() == null || getPriceChannel().rejectsCoupon()
                    ? assignedAmount : assignedAmount - coupon.quota;
        }

        return assignedAmount;
    }

    public int getStatus() {
        // Read from global app state, so every order model reports the same status.
        return AppContext.getInstance().state().code;
    }

    public boolean canPay() {
        return priceRule.matches(this);
    }

    public boolean canRefund() {
        return priceRule.matchesOrder(this);
    }

    protected abstract PayPrice createPayment();

    @NonNull
    @Override
    public String toString() {
        return "OrderModel{" +
                "extra=" + extra +
                ", origin=" + origin +
                ", currency=" + currency +
                ", channelId='" + channelId + '\'' +
                ", assign=" + assignedAmount +
                ", couponId='" + couponId + '\'' +
                ", payId='" + payId + '\'' +
                ", mark='" + mark + '\'' +
                ", createAt='" + createAt + '\'' +
                ", status=" + getStatus() +
                '}';
    }

    /**
     * 支持超额支付的订单
     */
    private static class ExcessOrderModel extends OrderModel {
        protected ExcessOrderModel(Order order) {
            super(order);
        }

        @Override
        public PayPrice createPaymentFor(Coupon coupon) {
            // The coupon does not lower the charge here. Example: money 10 with ratio 10 and
            // offset 0 prices at 100.
            if (origin.hasCommodity()) {
                return new PayPrice(origin.commodity());
            }

            return new PayPrice(origin.money() * currency.ratio + currency.offset);
        }

        @Override
        public boolean isChannelAvailable(ChannelInfo channel) {
            // Coupons do not affect excess orders.
            return !channel.closed && channel.supports(origin.money(),
                    origin.supportExcess(), origin.hasCommodity());
        }

        @Override
        public boolean isCouponAvailableFor(String channelId, Coupon coupon) {
            ChannelInfo channel = findChannel(channelId);

            // A null channel is tested first so the closed and rejectsCoupon checks never read
            // through it.
            if (channel == null
                    || channel.closed
                    || channel.rejectsCoupon()) {
                return false;
            }

            int rawAmount = origin.money();
            boolean supportExcess = origin.supportExcess();
            boolean hasCommodity = origin.hasCommodity();

            // Use coupon to pay part of the actual amount/commodity+price and to
            // cover all the excess amount, so determine if this short-paying
            // is supported for the channel.
            return checkCoupon(rawAmount, coupon)
                    && channel.supports(rawAmount - coupon.quota, supportExcess, hasCommodity);
        }

        @Override
        public PayPrice createPayment() {
            if (origin.hasCommodity()) {
                String commodity = origin.commodity();
                // Example: assigned 15 on an order of 10 leaves 5 excess, priced as an extra of
                // 5*ratio+offset. Zero or negative excess prices the commodity alone.
                int excess = assignedAmount - origin.money();
                if (excess > 0) {
                    return new PayPrice(commodity).withExtra(excess * currency.ratio + currency.offset);
                }
                return new PayPrice(commodity);
            }

            // Without a commodity, the whole assigned amount is converted with the currency ratio
            // and offset.
            return new PayPrice(assignedAmount * currency.ratio + currency.offset);
        }
    }

    /**
     * 普通订单
     */
    private static class NormalOrderModel extends OrderModel {
        protected NormalOrderModel(Order order) {
            super(order);
        }

        @Override
        public PayPrice createPaymentFor(Coupon coupon) {
            // Normal orders price the same with or without a coupon.
            return createPayment();
        }

        @Override
        public boolean isChannelAvailable(ChannelInfo channel) {
            // Only the raw money is checked, without the excess or commodity flags.
            return !channel.closed && channel.supports(origin.money());
        }

        @Override
        public boolean isCouponAvailableFor(String channelId, Coupon coupon) {
            ChannelInfo channel = findChannel(channelId);

            // True only when channel exactly can apply coupons.
            return channel != null
                    && !channel.closed
                    && checkCoupon(origin.money(), coupon)
                    && !channel.rejectsCoupon()
                    && channel.supports(origin.money() - coupon.quota);
        }

        @Override
        public PayPrice createPayment() {
            if (origin.hasCommodity()) {
                return new PayPrice(origin.commodity());
            }

            // Uses assignedAmount rather than the raw money, so it reflects the amount the channel
            // assigned in setChannelId.
            return new PayPrice(assignedAmount * currency.ratio + currency.offset);
        }
    }
}
