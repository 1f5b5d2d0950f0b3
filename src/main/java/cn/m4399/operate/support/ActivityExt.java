package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ActivityExt {

    // Shown on the main thread whatever thread asks.
    public static void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AlContext.appContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toast(int textRes) {
        toast(Res.getString(textRes));
    }

    // Starts the activity; false when it is invalid or nothing handles the intent.
    public static boolean start(Activity activity, Intent intent) {
        if (!AlChecker.isActivityValid(activity)) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            AlLog.e(e, "start %s failed", intent);
            return false;
        }
    }

    // Starts the activity from the app context, in a new task.
    public static boolean start(Intent intent) {
        try {
            AlContext.appContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            AlLog.e(e, "start %s failed", intent);
            return false;
        }
    }
}
