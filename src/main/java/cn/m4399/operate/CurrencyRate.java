package cn.m4399.operate;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Game currency per yuan (ratio) and the units added to every price (offset), from the pay config.
 */
public class CurrencyRate {
    public final int ratio;
    public final int offset;

    public CurrencyRate(JSONObject pay) {
        ratio = pay.optInt("currency_ratio", 1);
        offset = pay.optInt("currency_offset", 0);
    }

    @NonNull
    @Override
    public String toString() {
        return "CurrencyRate{ratio=" + ratio + ", offset=" + offset + '}';
    }
}
