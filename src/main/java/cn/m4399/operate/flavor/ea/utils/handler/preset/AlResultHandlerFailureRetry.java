package cn.m4399.operate.flavor.ea.utils.handler.preset;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import cn.m4399.operate.ResultHandler;
import cn.m4399.operate.ResultSink;
import cn.m4399.operate.RetryAction;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Keeps a failed result: a dialog gives its message and one button, retry, which runs the
 * RetryAction. A success, or a failure with no screen left to ask on, goes on to the next handler.
 */
public class AlResultHandlerFailureRetry<T> implements ResultHandler<T> {
    private final Activity activity;
    private final RetryAction action;

    public AlResultHandlerFailureRetry(@NonNull Activity activity, @NonNull RetryAction action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void handleResult(@NonNull AlResult<T> result, @NonNull ResultSink<T> sink) {
        if (!retries(result) || !AlChecker.isActivityValid(activity)) {
            sink.pass(result);
            return;
        }
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(title())
                .cancelable(false)
                .positiveButton(Res.string("m4399_ope_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        action.retry();
                    }
                });
        new ConfirmDialog(activity, builder, result.message()).show();
    }

    // The results this handler offers to retry.
    protected boolean retries(@NonNull AlResult<T> result) {
        return !result.success();
    }

    // The retry dialog's title, 0 for none.
    protected int title() {
        return 0;
    }
}
