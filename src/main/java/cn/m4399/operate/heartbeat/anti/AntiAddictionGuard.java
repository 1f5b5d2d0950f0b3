package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.main.authenticate.Authenticator;

// The "complete your identity" action of a popup: the real-name page; the next beat counts the age.
public final class AntiAddictionGuard {
    public static void launch(Activity activity) {
        new Authenticator().start(activity, new OpeResultListener() {
            @Override
            public void onResult(int code, String message) {
                AgaLogger.LOG.d("real name from popup: {0} {1}", code, message);
            }
        });
    }
}
