package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;

/**
 * The system navigation bar: whether the device has one, and its height.
 */
public class NavigationBarHelper {
    /**
     * Whether the bar is on screen now, for the device patches that ask.
     */
    public static boolean navigationBarVisible;

    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    // The bar's height along the bottom (portrait) or the side (landscape), 0 when unknown.
    public static int getNavigationBarHeight(boolean portrait, Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_height_landscape",
                "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
