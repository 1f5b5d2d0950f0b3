package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * A job run on a TaskRunner thread. Progress and the outcome reach the listener on the main
 * thread; a task cancelled before or while it runs ends in onCancel instead of onSuccess.
 */
public abstract class BackgroundTask<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    // Set on the main thread with the outcome, so a progress tick queued behind it is dropped.
    private boolean finished;

    @NonNull
    protected abstract T execute(@NonNull ProgressReporter reporter);

    public void execute(@NonNull TaskRunner runner, @NonNull TaskListener<T> listener) {
        runner.submitTask(this, listener);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void run(@NonNull final TaskListener<T> listener) {
        if (cancelled) {
            deliver(listener, null, null);
            return;
        }
        T result = null;
        Throwable error = null;
        try {
            result = execute(new ProgressReporter() {
                @Override
                public void report(final float progress) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!finished) {
                                listener.onProgress(progress);
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            error = e;
        }
        deliver(listener, result, error);
    }

    private void deliver(final TaskListener<T> listener, final T result, final Throwable error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                finished = true;
                if (cancelled) {
                    listener.onCancel();
                } else if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }
}
