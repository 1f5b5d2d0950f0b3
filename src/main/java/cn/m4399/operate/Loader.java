package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;

/**
 * 可以是耗时的，也可以是即时操作。
 *
 * @param <T> the model to load.
 */
public interface Loader<T> {
    /**
     * May answer at once or later, so callers must not assume either.
     */
    void load(@NonNull AlListener<T> listener);
}
