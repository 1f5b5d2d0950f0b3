package cn.m4399.operate;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * The game's order: money (yuan), its mark, whether paying more than the money is allowed, the
 * commodity name and the game's pass-through text.
 */
public class Order {
    private final int money;
    private final String mark;
    private boolean supportExcess;
    private String commodity;
    private String passthrough;

    public Order(int money, String mark) {
        this.money = money;
        this.mark = mark;
    }

    public Order supportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
        return this;
    }

    public Order commodity(String commodity) {
        this.commodity = commodity;
        return this;
    }

    public Order passthrough(String passthrough) {
        this.passthrough = passthrough;
        return this;
    }

    public int money() {
        return money;
    }

    public String mark() {
        return mark;
    }

    public boolean supportExcess() {
        return supportExcess;
    }

    public boolean hasCommodity() {
        return !TextUtils.isEmpty(commodity);
    }

    public String commodity() {
        return commodity;
    }

    public String passthrough() {
        return passthrough;
    }

    @NonNull
    @Override
    public String toString() {
        return "Order{money=" + money + ", mark='" + mark + "', supportExcess=" + supportExcess
                + ", commodity='" + commodity + "', passthrough='" + passthrough + "'}";
    }
}
