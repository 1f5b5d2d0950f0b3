/*
 * Runs a loader for an activity and hands its result to a listener, through a presenter built from
 * two handlers: a network-error retry handler that restarts this same task, then an adapter that
 * forwards the result to the listener.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultHandlerNetworkErrorRetry;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

public class CallbackTask<T> extends AbsTaskRunner<T> {

    private final AlListener<T> listener;

    public CallbackTask(@NonNull Activity activity, @NonNull Loader<T> loader,
                        @NonNull AlListener<T> listener) {
        super(activity, loader);
        this.listener = listener;
    }

    @NonNull
    @Override
    protected Presenter<T> createPresenter() {
        // The retry handler is added ahead of the result handler; both factories are protected so
        // a subclass can replace either one.
        return new Presenter.Builder<T>()
                .add(createRetryHandler())
                .add(createResultHandler())
                .build();
    }

    @NonNull
    protected ResultHandler<T> createResultHandler() {
        return new ResultCallbackAdapter<>(new ResultCallback<T>() {
            @Override
            public void onResult(@NonNull AlResult<T> result) {
                listener.onFinished(result);
            }
        });
    }

    @NonNull
    protected ResultHandler<T> createRetryHandler() {
        return new AlResultHandlerNetworkErrorRetry<T>(activity,
                new RetryAction() {
                    @Override
                    public void retry() {
                        // Retrying reruns the whole task with the same loader and listener.
                        start();
                    }
                });
    }
}
