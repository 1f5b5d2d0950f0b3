package cn.m4399.operate.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class Device {
    public static final String Model = Build.MODEL;
    public static final String SystemVersion = Build.VERSION.RELEASE;
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AlContext.appContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    // WIFI, MOBILE, other type names (UNKNOWN for none), or NONE without a connected network.
    public static String networkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // A network info built without a type name (as on a host without a radio) has none.
        String name = info.getTypeName();
        return name == null ? "UNKNOWN" : name.toUpperCase();
    }

    public static boolean networkTypeIsMobile() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean noAvailableNetwork() {
        NetworkInfo info = activeNetwork();
        return info == null || !info.isConnected();
    }
}
