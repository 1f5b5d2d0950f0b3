/*
 * Keeps at most one CdkHandler in a static field and starts it, choosing a fast-task handler or a
 * CDK activator by config. A start while a handler is pending reuses that handler with the new
 * listener. The wrapping listener clears current before reporting, so the next start builds a
 * fresh handler.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

public class TaskStarter {
    private static CdkHandler current;

    public static void start(@NonNull final Activity activity,
                             @NonNull final AlListener<Void> listener) {
        if (null == current) {
            current = createTask(activity, new AlListener<Void>() {
                @Override
                public void onFinished(AlResult<Void> result) {
                    current = null;
                    listener.onFinished(result);
                }
            });
        } else {
            // The previous caller's listener is replaced, so only the latest caller is told the
            // result.
            current.setListener(new AlListener<Void>() {
                @Override
                public void onFinished(AlResult<Void> result) {
                    current = null;
                    listener.onFinished(result);
                }
            });
        }
        current.start();
    }

    @NonNull
    private static CdkHandler createTask(@NonNull Activity activity,
                                         @NonNull AlListener<Void> listener) {
        // The choice is read from config each time a new handler is created, not when an existing
        // one is reused.
        if (SdkProvider.getInstance().getConfig2().fastTask.isEnabled()) {
            return new FastTaskHandler(activity, listener);
        } else {
            return new CdkActivator(activity, listener);
        }
    }
}
