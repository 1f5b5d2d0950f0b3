/*
 * Holds the text size, text color and top margin for the view with the
 * "ct_account_insensitive_phone" id. parseAttribute takes textSize and textColor by name and
 * ignores any other name.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.Res;

final class TextStyle extends StyleBase {
    /**
     * A quarter of baseSize as it stands when this object is built; for example, 40 gives 10.
     */
    final int marginTop = baseSize >> 2;

    int textSize;
    int textColor;

    @Override
    void parseAttribute(String name, String value, int mask) {
        if ("textSize".equals(name)) {
            // parseInt receives 20 and parseColor receives opaque black alongside the raw value.
            this.textSize = parseInt(value, 20);
        } else if ("textColor".equals(name)) {
            this.textColor = parseColor(value, 0xff000000);
        }
    }

    @Override
    boolean matchesView(int styleId) {
        return Res.id("ct_account_insensitive_phone") == styleId;
    }

    @Override
    @NonNull
    public String toString() {
        return "TextStyle{" +
                "textSize=" + textSize +
                ", textColor=" + textColor +
                ", marginTop=" + marginTop +
                '}';
    }
}
