package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The game currency per yuan of the pay config's "pay" object: an amount of money buys
 * money * ratio + offset.
 */
public class CurrencyRate {
    public final int ratio;
    public final int offset;

    public CurrencyRate(JSONObject pay) {
        ratio = pay.optInt("currency_ratio", 1);
        offset = pay.optInt("currency_offset", 0);
    }
}
