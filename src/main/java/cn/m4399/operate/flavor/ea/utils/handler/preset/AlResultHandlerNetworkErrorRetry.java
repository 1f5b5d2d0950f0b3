package cn.m4399.operate.flavor.ea.utils.handler.preset;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.RetryAction;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

/**
 * Keeps a transport failure (AlResult.isNetworkError) behind a network error dialog whose retry
 * runs the RetryAction; every other result goes on to the next handler.
 */
public class AlResultHandlerNetworkErrorRetry<T> extends AlResultHandlerFailureRetry<T> {

    public AlResultHandlerNetworkErrorRetry(@NonNull Activity activity, @NonNull RetryAction action) {
        super(activity, action);
    }

    @Override
    protected boolean retries(@NonNull AlResult<T> result) {
        return result.isNetworkError();
    }

    @Override
    protected int title() {
        return Res.string("m4399_ope_network_error_title");
    }
}
