package cn.m4399.operate.heartbeat.anti;

import android.os.SystemClock;

// When an anti-addiction popup last showed.
final class DialogShownTracker {
    static long lastShown;

    static void markShown() {
        lastShown = SystemClock.elapsedRealtime();
        AgaLogger.LOG.d("popup shown at {0}", lastShown);
    }
}
