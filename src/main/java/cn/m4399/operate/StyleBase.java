package cn.m4399.operate;

import android.graphics.Color;

import cn.m4399.operate.support.Res;

/**
 * A style of one view of the one-key login page, read from name/value attribute pairs such as
 * layout_width="20dp" or textColor="#ff0090ff". Values that do not parse give the fallback.
 */
abstract class StyleBase {
    /** 40dp in pixels: the unit the derived sizes (e.g. TextStyle's margin) are taken from. */
    final int baseSize;

    StyleBase() {
        baseSize = Res.dip2px(40);
    }

    abstract void parseAttribute(String name, String value, int mask);

    // Whether this style belongs to the view with this id.
    abstract boolean matchesView(int resId);

    // "20dp", "20dip", "20sp" or "20px" to pixels; the fallback is in dp.
    int parseDimension(String value, int fallbackDp) {
        if (value != null && value.endsWith("px")) {
            return parseInt(value, Res.dip2px(fallbackDp));
        }
        return Res.dip2px(parseInt(value, fallbackDp));
    }

    int parseColor(String value, int fallback) {
        try {
            return Color.parseColor(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // A text size stays in sp, as TextView.setTextSize takes it.
    int parseTextSize(String value, int fallbackSp) {
        return parseInt(value, fallbackSp);
    }

    // The leading number of the value, its unit dropped.
    int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        String number = value.trim().replaceAll("[a-zA-Z]+$", "");
        try {
            return (int) Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
