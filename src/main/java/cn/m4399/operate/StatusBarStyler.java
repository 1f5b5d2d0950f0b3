package cn.m4399.operate;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.m4399.operate.support.AlChecker;

/**
 * Status bar look of the SDK's full-screen pages and of the activity they open over: a window with
 * the status bar shown gets a white bar with dark icons, as the white pages; a full-screen window
 * keeps its bar hidden.
 */
public class StatusBarStyler {

    public static void apply(Activity activity) {
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }
        Window window = activity.getWindow();
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
