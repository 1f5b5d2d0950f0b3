/*
 * Runs each BackgroundTask on a fixed-size thread pool, calling task.run with its listener on a
 * pool thread. shutdown lets queued tasks finish but refuses new ones.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

  private final ExecutorService executor;

  public TaskRunner(int numThreads) {
    this.executor = Executors.newFixedThreadPool(numThreads);
  }

  public void shutdown() {
    executor.shutdown();
  }

  public <T> void submitTask(@NonNull BackgroundTask<T> task,
                             @NonNull TaskListener<T> listener) {
    // Tasks submitted after shutdown are dropped without any listener call.
    if (executor.isShutdown()) {
      return;
    }

    executor.submit(new Runnable() {
      @Override
      public void run() {
        task.run(listener);
      }
    });
  }
}
