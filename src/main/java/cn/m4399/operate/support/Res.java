package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Resources looked up by name (type and name) in the app's package, so the SDK needs no R class.
 */
public class Res {
    private static DisplayMetrics metrics;

    private static Context context() {
        return AlContext.appContext();
    }

    private static int identifier(String name, String type) {
        return resource().getIdentifier(name, type, context().getPackageName());
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    // Style names are dotted (m4399.Theme.Dialog.Base); their R fields use underscores.
    public static int style(String name) {
        int id = identifier(name, "style");
        return id != 0 ? id : identifier(name.replace('.', '_'), "style");
    }

    public static String getString(int id, Object... args) {
        return args == null || args.length == 0 ? resource().getString(id)
                : resource().getString(id, args);
    }

    public static int getColor(int id) {
        return resource().getColor(id, context().getTheme());
    }

    public static ColorStateList getColorStateList(int id) {
        return resource().getColorStateList(id, context().getTheme());
    }

    public static Drawable getDrawable(int id) {
        return resource().getDrawable(id, context().getTheme());
    }

    // Dimension in pixels.
    public static int getDimen(int id) {
        return resource().getDimensionPixelSize(id);
    }

    public static int dip2px(float dp) {
        return (int) (dp * displayMetrics().density + 0.5f);
    }

    public static int screenWidth() {
        return displayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return displayMetrics().heightPixels;
    }

    public static Resources resource() {
        return context().getResources();
    }

    public static DisplayMetrics displayMetrics() {
        return metrics != null ? metrics : resource().getDisplayMetrics();
    }

    // Takes the real size of the activity's display (it may differ from the app resources').
    public static void displayMetrics(Activity activity) {
        DisplayMetrics m = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(m);
        metrics = m;
    }
}
