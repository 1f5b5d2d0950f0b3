package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets windows draw into the display cutout (notch) on the short edges.
 */
public class NotchScreenCompat {

    public static boolean isPort(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void supportDialog(Dialog dialog) {
        supportWindow(dialog.getWindow());
    }

    public static void supportActivity(Activity activity) {
        supportWindow(activity.getWindow());
    }

    private static void supportWindow(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }
}
