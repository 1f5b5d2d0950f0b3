package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.ProgressDialog;

/**
 * One check against the server. With loading, it runs as a RetryableTask with a progress dialog
 * over each load, and only a success reaches the listener: a failure stays with its retry dialog.
 * Silent, every result goes to the listener and nothing shows.
 */
public class CheckTask<T> {
    private final Activity activity;
    private final Loader<T> loader;
    private final AlListener<T> listener;
    private final boolean withLoading;

    private CheckTask(Activity activity, Loader<T> loader, AlListener<T> listener, boolean withLoading) {
        this.activity = activity;
        this.loader = loader;
        this.listener = listener;
        this.withLoading = withLoading;
    }

    public static <T> CheckTask<T> withLoading(Activity activity, Loader<T> loader, AlListener<T> listener) {
        return new CheckTask<>(activity, loader, listener, true);
    }

    public static <T> CheckTask<T> silent(Activity activity, Loader<T> loader, AlListener<T> listener) {
        return new CheckTask<>(activity, loader, listener, false);
    }

    public void execute() {
        if (!withLoading) {
            loader.load(listener);
            return;
        }
        new RetryableTask<>(activity, new Loader<T>() {
            @Override
            public void load(@NonNull final AlListener<T> done) {
                final ProgressDialog loading = ProgressDialog.show(activity, 0);
                loader.load(new AlListener<T>() {
                    @Override
                    public void onFinished(AlResult<T> result) {
                        loading.dismiss();
                        done.onFinished(result);
                    }
                });
            }
        }, new AlListener<T>() {
            @Override
            public void onFinished(AlResult<T> result) {
                // A failure reaches here only when no retry dialog could be shown.
                if (result.success()) {
                    listener.onFinished(result);
                }
            }
        }).start();
    }
}
