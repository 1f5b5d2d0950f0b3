package cn.m4399.operate.provider;

import android.os.SystemClock;

/**
 * Counts the run time the config allows from the moment it is made. A limit of 0 or less means
 * no limit.
 */
public class TimeMachine {
    private final long timeLimitMillis;
    private final long start = SystemClock.elapsedRealtime();

    TimeMachine(long timeLimitSeconds) {
        this.timeLimitMillis = timeLimitSeconds * 1000L;
    }

    public boolean isTimeUp() {
        return timeLimitMillis > 0 && SystemClock.elapsedRealtime() - start >= timeLimitMillis;
    }
}
