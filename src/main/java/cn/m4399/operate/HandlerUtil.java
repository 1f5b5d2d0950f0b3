package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

/**
 * Delayed runs on the main thread, cancellable by the same runnable.
 */
public class HandlerUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}
