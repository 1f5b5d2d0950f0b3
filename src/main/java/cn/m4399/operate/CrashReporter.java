/*
 * Saves uncaught exceptions whose stack trace mentions the cn.m4399 package as JSON files in a
 * crash folder, then hands the exception to the handler installed before. install must run first:
 * it creates the folder and chains the handler. In non-debug builds it also starts a background
 * sender that posts each saved .crash file and deletes it once posted. Crashes written in one run
 * are therefore sent on a later install.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.persist.SdkFileIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
  static final String CRASH_EXT = ".crash";
  private static final String REPORT_TAG = "onekey_report_error";
  private static final String PACKAGE_FILTER = "cn.m4399";

  private final String crashDir;
  private final Thread.UncaughtExceptionHandler defaultHandler;

  private CrashReporter(String crashDir, Thread.UncaughtExceptionHandler defaultHandler) {
    this.crashDir = crashDir;
    this.defaultHandler = defaultHandler;
  }

  /**
   * One file per millisecond timestamp, so 12345 gives crash/12345.crash.
   */
  private String filePath(long timestamp) {
    return crashDir + File.separator + timestamp + CRASH_EXT;
  }

  /**
   * Prints the full trace, causes included, into memory. Closing a ByteArrayOutputStream has no
   * effect, so toString still works after the finally block.
   */
  private String stringOf(Throwable ex) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      PrintStream printStream = new PrintStream(baos);
      ex.printStackTrace(printStream);
    } finally {
      try {
        baos.close();
      } catch (IOException e) {
        AlLog.e("Close stream failed: %s", e.getMessage());
      }
    }
    return baos.toString();
  }

  public static void install() {
    String storage = AlContext.options().mainDir() + File.separator + "crash";
    // If the folder cannot be made, neither the handler nor the sender is installed.
    if (SdkFileIO.mkdirsIfNeed(storage)) {
      Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
          storage, Thread.getDefaultUncaughtExceptionHandler()));

      if (!AlContext.isDebugBuildType()) {
        AlContext.executor().submit(new CrashReportSender(storage));
      }
    }
  }

  private static class CrashReportSender implements Runnable {
    private final String crashDir;

    public CrashReportSender(String crashDir) {
      this.crashDir = crashDir;
    }

    private File[] listFiles(String crashDir) {
      File crashParent = new File(crashDir);
      if (!crashParent.exists()) {
        AlLog.v("Parent of exception files not exists: %s", crashDir);
        return new File[0];
      }

      return crashParent.listFiles(new FileFilter() {
        @Override
        public boolean accept(File pathname) {
          return pathname.getName().endsWith(CRASH_EXT);
        }
      });
    }

    private void report(String crashDir) {
      File[] files = listFiles(crashDir);
      // File.listFiles returns null on an I/O error, so null is checked as well as an empty array.
      if (files == null || files.length <= 0) {
        return;
      }

      for (File file : files) {
        String text = SdkFileIO.read(file);
        try {
          // A file is deleted only after it parsed and the report call returned. A file that fails
          // to parse stays and is tried again on the next install.
          ReportRequest.report(REPORT_TAG, new JSONObject(text));
          boolean result = file.delete();
          AlLog.v("Report crash %s, %s", file.getAbsolutePath(), result);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void run() {
      report(crashDir);
    }
  }

  private boolean isAppCrash(String log) {
    // The folder is checked only for traces naming the package. If it cannot be made, nothing is
    // written.
    return log.contains(PACKAGE_FILTER) && SdkFileIO.mkdirsIfNeed(crashDir);
  }

  @Override
  public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
    String report = stringOf(e);

    if (isAppCrash(report)) {
      try {
        long timestamp = System.currentTimeMillis();
        JSONObject json = new JsonBuilder()
            .type("crash").put("stackTrace", report).build();

        // false means a file with the same timestamp is overwritten, not appended to.
        Writer output = new FileWriter(filePath(timestamp), false);
        output.write(json.toString());
        output.close();
      } catch (IOException ex) {
        ex.printStackTrace();
        AlLog.e("Write trace message failed, %s", ex.getMessage());
      }
    }

    // Runs even when writing failed, so the previous handler still gets the exception.
    if (defaultHandler != null) {
      defaultHandler.uncaughtException(t, e);
    }
  }
}
