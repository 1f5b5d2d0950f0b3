/*
 * Callbacks a background task uses to report progress, an error, a non-null result or
 * cancellation.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

public interface TaskListener<T> {
  void onProgress(float progress);

  void onError(@NonNull Throwable error);

  void onSuccess(@NonNull T value);

  void onCancel();
}
