package cn.m4399.operate.api;

import androidx.annotation.Nullable;

import cn.m4399.operate.support.data.DataListener;

/**
 * Answer of the game-service calls (achievements, rankings, friends): code 0 is success.
 */
public interface OpeDataListener<T> extends DataListener<T> {
    @Override
    void onFinished(int code, @Nullable String message, @Nullable T data);
}
