/*
 * Records crashes that involve the SDK's own code, so they can be uploaded later. init installs a
 * CrashInterceptor as the default uncaught exception handler, wrapping whichever handler was set
 * before. Outside debug builds it also starts a CrashUploadTask on the crash directory. When a
 * thread dies, uncaughtException writes one .crash file named by the current time, holding device,
 * app, SDK and user details plus the stack trace. It does so only if the trace text contains the
 * SDK package prefix, then passes the exception on to the previous handler.
 */
package cn.m4399.operate.support.crash;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.persist.SdkFileIO;
import cn.m4399.operate.support.network.NetworkContext;
import cn.m4399.operate.support.persist.SdkIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

public class CrashInterceptor implements Thread.UncaughtExceptionHandler {
    /**
     * Matched as plain text anywhere in the trace, so a frame inside a cause, or any text
     * containing it, also qualifies.
     */
    private static final String SDK_PACKAGE_PREFIX = "cn.m4399";
    private static final String REPORT_URL =
            "https://crash-report.example/openapiv2/report-index.html";
    /**
     * Package-private, so that CrashUploadTask picks out the same files by this suffix.
     */
    static final String CRASH_SUFFIX = ".crash";
    private final String crashDir;
    /**
     * May be null when no default handler was set before init.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Static, so the ABI string is built once per process. An empty result is not reused and is
     * rebuilt on the next call.
     */
    private static String abiListCache;

    private CrashInterceptor(String crashDir, Thread.UncaughtExceptionHandler previousHandler) {
        this.crashDir = crashDir;
        this.previousHandler = previousHandler;
    }

    /**
     * Joins Build.SUPPORTED_ABIS with single spaces; for example [arm64-v8a, armeabi-v7a] gives
     * "arm64-v8a armeabi-v7a".
     */
    private String getAbiList() {
        if (!TextUtils.isEmpty(abiListCache)) {
            return abiListCache;
        }
        String[] abiList = Build.SUPPORTED_ABIS;
        StringBuilder abis = new StringBuilder();
        for (int i = 0; i < abiList.length; i++) {
            if (i > 0) {
                abis.append(" ").append(abiList[i]);
            } else {
                abis.append(abiList[i]);
            }
        }
        abiListCache = abis.toString();
        return abiListCache;
    }

    /**
     * The millisecond time passed in by uncaughtException becomes the file name, so time 5 gives
     * crashDir/5.crash.
     */
    private String getCrashFilePath(long time) {
        return crashDir + File.separator + time + CRASH_SUFFIX;
    }

    private String stackTraceToString(Throwable exception) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            PrintStream log = new PrintStream(buf);
            exception.printStackTrace(log);
        } finally {
            SdkIO.close(buf);
        }
        return buf.toString();
    }

    private boolean canRecord(String trace) {
        // The directory is checked again here, so a crash folder removed after init is recreated
        // before writing.
        return trace.contains(SDK_PACKAGE_PREFIX) && SdkFileIO.mkdirsIfNeed(crashDir);
    }

    public static void init() {
        String crashDir =
                AlContext.options().mainDir() + File.separator + "crash";
        // If the directory can be neither found nor created, no handler is installed and nothing
        // is uploaded.
        if (SdkFileIO.mkdirsIfNeed(crashDir)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashInterceptor(
                    crashDir, Thread.getDefaultUncaughtExceptionHandler()));
            // Upload when app started.
            if (!AlContext.isDebugBuildType()) {
                // Argument order matters: CrashUploadTask reads the directory as params[0] and the
                // upload URL as params[1].
                new CrashUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        crashDir, NetworkContext.recovery().lookup(REPORT_URL));
            }
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable exception) {
        // The trace is built first because it decides whether to record and also becomes the
        // error_msg value.
        String trace = stackTraceToString(exception);

        if (canRecord(trace)) {
            try {
                long now = System.currentTimeMillis();

                AlContext.UserContainer user = AlContext.user();
                AlContext.Options options = AlContext.options();
                ChainedMap details =
                        new ChainedMap<>()
                                .chain("device_id", AlContext.properties().deviceId())
                                .chain("device_model", Build.MODEL)
                                .chain("device_model_version", Build.VERSION.RELEASE)
                                .chain("device_plateform_type", "Android")
                                .chain("device_network_type", Device.networkType())
                                .chain("device_abi_list", getAbiList())
                                .chain("app_game_key", options.appId)
                                .chain("app_version", App.versionName() + "+" + App.versionCode())
                                .chain("app_pkg_name", AlContext.appContext().getPackageName())
                                .chain("app_runtime", App.runtime())
                                .chain("sdk_name", options.sdkDisplayName)
                                .chain("sdk_version", options.sdkVersion)
                                .chain("user_id", user.id())
                                .chain("user_name", user.name())
                                .chain("user_state", user.state())
                                .chain("error_time", String.valueOf(now))
                                .chain("error_msg", trace);

                // append is false, so an existing file with the same timestamp name is
                // overwritten.
                FileWriter output = new FileWriter(getCrashFilePath(now), false);
                try {
                    // The trace keeps its own line breaks, so the error_msg value, the last entry,
                    // runs over several lines at the end of the file.
                    output.write(details.string("%s=%s", "\n"));
                } finally {
                    SdkIO.close(output);
                }
            } catch (IOException e) {
                e.printStackTrace();
                AlContext.supportLog.e("Write trace message failed, {0}", e.getMessage());
            }
        }

        // Runs whether the report was written, skipped or failed, so the previous handler's crash
        // handling still takes place.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, exception);
        }
    }
}
