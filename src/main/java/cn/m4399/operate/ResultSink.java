package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;

/**
 * Where a ResultHandler passes a result on: the next handler of the Presenter's chain.
 */
public interface ResultSink<T> {
    void pass(@NonNull AlResult<T> result);
}
