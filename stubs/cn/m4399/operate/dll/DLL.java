// Stand-in for the operate SDK's implementation loader (cn.m4399.operate.dll): the SDK can run a
// newer implementation of its API from a separately shipped APK. No such APK is part of this app,
// so there is nothing to start and callers keep their built-in path; invocations are logged.
package cn.m4399.operate.dll;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

public class DLL {
    static final JULLogger logger = JUL.getLogger("DLL");

    public static void initOperate(Activity activity) {
        logger.v("no implementation apk to start for {0}", activity);
    }

    public static DLLTrack onInvokeStart(String name) {
        return new DLLTrack(name);
    }

    public static void onInvokeEnd(DLLTrack track, AlResult<?> result) {
        logger.v("{0} ended in {1} ms: {2}", track.name, track.elapsed(), result);
    }

    public static void onInvokeEnd(DLLTrack track, String name, Throwable e) {
        logger.e("{0} failed after {1} ms: {2}", name, track.elapsed(), e);
    }
}
