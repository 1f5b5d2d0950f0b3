package com.uu.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's package. init runs when the game activity is created.
 */
public final class ResourceUtils {
    private static Context context;

    private ResourceUtils() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(String name) {
        return id(name, "string");
    }

    public static int getDrawableId(String name) {
        return id(name, "drawable");
    }

    public static int getAnimId(String name) {
        return id(name, "anim");
    }
}
