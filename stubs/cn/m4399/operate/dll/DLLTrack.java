// Stand-in (see DLL.java): one timed call into the implementation.
package cn.m4399.operate.dll;

import android.os.SystemClock;

public class DLLTrack {
    final String name;
    private final long start = SystemClock.elapsedRealtime();

    DLLTrack(String name) {
        this.name = name;
    }

    long elapsed() {
        return SystemClock.elapsedRealtime() - start;
    }
}
