package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlChecker {
    static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            AlContext.appContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGameBoxInstalled() {
        return isAppInstalled(GAME_BOX_PACKAGE);
    }

    public static boolean isWechatInstalled() {
        return isAppInstalled(WECHAT_PACKAGE);
    }

    public static boolean isNetworkValid() {
        return !Device.noAvailableNetwork();
    }

    // True when some activity can handle the intent.
    public static boolean isIntentSupported(Intent intent) {
        return intent != null && !AlContext.appContext().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isActionSupported(String action, String packageName) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        return isIntentSupported(intent);
    }
}
