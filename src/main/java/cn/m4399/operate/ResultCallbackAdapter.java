package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;

/**
 * The last handler of a chain: gives every result that reaches it to the callback, unchanged,
 * and passes nothing on.
 */
public class ResultCallbackAdapter<T> implements ResultHandler<T> {
    private final ResultCallback<T> callback;

    public ResultCallbackAdapter(@NonNull ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void handleResult(@NonNull AlResult<T> result, @NonNull ResultSink<T> sink) {
        callback.onResult(result);
    }
}
