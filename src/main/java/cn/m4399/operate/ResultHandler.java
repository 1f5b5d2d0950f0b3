/*
 * Handles one AlResult of type T, given a ResultSink of the same type.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;

public interface ResultHandler<T> {
  void handleResult(@NonNull AlResult<T> result, @NonNull ResultSink<T> sink);
}
