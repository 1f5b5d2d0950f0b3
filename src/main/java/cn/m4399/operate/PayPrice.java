package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.Res;

/**
 * The price shown for an order: a commodity name, or an amount of game currency, with an extra
 * amount of currency bought on top of a commodity.
 */
public class PayPrice {
    private final String commodity;
    private final int amount;
    private int extra;

    public PayPrice(String commodity) {
        this.commodity = commodity;
        this.amount = 0;
    }

    public PayPrice(int amount) {
        this.commodity = null;
        this.amount = amount;
    }

    public PayPrice withExtra(int extra) {
        this.extra = extra;
        return this;
    }

    public String getName() {
        return getTitle();
    }

    /**
     * e.g. "Gem pack", "Gem pack + 200 coins" or "1000 coins".
     */
    public String getTitle() {
        String currency = Res.getString(Res.string("m4399_ope_pay_currency"), amount);
        if (commodity == null) {
            return currency;
        }
        return extra > 0 ? commodity + " + " + Res.getString(Res.string("m4399_ope_pay_currency"), extra) : commodity;
    }

    @NonNull
    @Override
    public String toString() {
        return "PayPrice{commodity='" + commodity + "', amount=" + amount + ", extra=" + extra + '}';
    }
}
