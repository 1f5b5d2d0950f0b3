/*
 * Runs a loader under AbsTaskRunner, with a presenter built from three handlers added in order:
 * network-error retry, failure retry, then a final handler that gives the result to the listener.
 * Both retry actions call start again on this same task, so a retry reruns the loader from the
 * beginning. The listener hears only a result that reaches the final handler.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultHandlerFailureRetry;
import cn.m4399.operate.flavor.ea.utils.handler.preset.AlResultHandlerNetworkErrorRetry;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

public class RetryableTask<T> extends AbsTaskRunner<T> {
  private final AlListener<T> listener;

  public RetryableTask(@NonNull Activity activity,
                       @NonNull Loader<T> loader,
                       @NonNull AlListener<T> listener) {
    super(activity, loader);
    this.listener = listener;
  }

  @NonNull
  @Override
  protected Presenter<T> createPresenter() {
    return new Presenter.Builder<T>()
        .add(createNetworkRetryHandler())
        .add(createFailureRetryHandler())
        .add(createFinalHandler())
        .build();
  }

  @NonNull
  protected ResultHandler<T> createFinalHandler() {
    // Wraps a plain callback so it can sit in the handler chain.
    return new ResultCallbackAdapter<>(new ResultCallback<T>() {
      @Override
      public void onResult(@NonNull AlResult<T> result) {
        listener.onFinished(result);
      }
    });
  }

  @NonNull
  protected ResultHandler<T> createFailureRetryHandler() {
    return new AlResultHandlerFailureRetry<>(activity, new RetryAction() {
      @Override
      public void retry() {
        RetryableTask.this.start();
      }
    });
  }

  @NonNull
  protected ResultHandler<T> createNetworkRetryHandler() {
    return new AlResultHandlerNetworkErrorRetry<>(activity, new RetryAction() {
      @Override
      public void retry() {
        RetryableTask.this.start();
      }
    });
  }
}
