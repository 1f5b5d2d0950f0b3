package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;

/**
 * Receives the result that reaches the end of a task's handler chain.
 */
public interface ResultCallback<T> {
    void onResult(@NonNull AlResult<T> result);
}
