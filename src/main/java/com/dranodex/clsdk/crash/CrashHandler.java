package com.dranodex.clsdk.crash;

import android.content.Context;
import android.os.Process;

import com.dranodex.clsdk.utils.LogUtil;

/**
 * Process-wide handler for uncaught exceptions; the handler that was the default before init is
 * kept.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  private Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;

  private CrashHandler() {
  }

  public final void init(Context context) {
    this.context = context;
    // Read before replacing, so the earlier handler is not lost; a second init keeps it rather
    // than taking this one.
    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    if (current != this) this.defaultHandler = current;
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable ex) {
    LogUtil.e("CLSingleCrashHandler dispatcher uncaughtException!");
    // 检查是否存在其他异常处理器
    if (this.defaultHandler != null) {
      LogUtil.e("CLSingleCrashHandler is handing Exception!");
      // The exception is logged, then handed to the earlier handler.
      if (ex != null) {
        ex.printStackTrace();
        LogUtil.e(ex.toString());
      }
      this.defaultHandler.uncaughtException(thread, ex);
      return;
    }
    // 未交给原处理器时直接结束进程
    Process.killProcess(Process.myPid());
    // Runs after killProcess, with exit status 1.
    System.exit(1);
  }

  private static final class Holder {
    private static final CrashHandler INSTANCE = new CrashHandler();
  }

  /**
   * 获取CrashHandler的单例实例，采用内部类的单例模式
   *
   * @return CrashHandler的单例实例
   */
  public static CrashHandler getInstance() {
    return Holder.INSTANCE;
  }
}
