/*
 * Runs a load-then-present task one at a time: start() claims the running flag atomically, hands
 * the loader a listener, and that listener passes the result to the subclass's presenter before
 * clearing the flag, so calls to start() made meanwhile are dropped.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务执行器，使用指定的 Loader 加载数据并交由指定的 Presenter 处理，加载未结束时忽略重复的启动。
 */
public abstract class AbsTaskRunner<T> {
    protected final Activity activity;
    private final Loader<T> loader;
    private final Presenter<T> presenter;
    private final AtomicBoolean running;

    public AbsTaskRunner(@NonNull Activity activity, @NonNull Loader<T> loader) {
        this.activity = activity;
        this.loader = loader;
        // Called from the constructor, so an override runs before subclass fields are assigned and
        // must not read them.
        this.presenter = createPresenter();
        this.running = new AtomicBoolean(false);
    }

    @NonNull
    protected abstract Presenter<T> createPresenter();

    public void start() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        loader.load(new AlListener<T>() {
            @Override
            public void onFinished(AlResult<T> result) {
                presenter.present(result);
                // Cleared only after presenting, so a start() made during presentation is also
                // ignored.
                running.set(false);
            }
        });
    }
}
