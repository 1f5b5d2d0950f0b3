package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.ProgressDialog;

/**
 * One check against the server. With loading, a progress dialog shows while it runs and only a
 * success reaches the listener: a failure shows its message with a retry, which runs the check
 * again. Silent, every result goes to the listener and nothing shows.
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
        final ProgressDialog loading = ProgressDialog.show(activity, 0);
        loader.load(new AlListener<T>() {
            @Override
            public void onFinished(AlResult<T> result) {
                loading.dismiss();
                if (result.success()) {
                    listener.onFinished(result);
                } else if (AlChecker.isActivityValid(activity)) {
                    showRetry(result.message());
                }
            }
        });
    }

    private void showRetry(String message) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .cancelable(false)
                .positiveButton(Res.string("m4399_ope_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        execute();
                    }
                });
        new ConfirmDialog(activity, builder, message).show();
    }
}
