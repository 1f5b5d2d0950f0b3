package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Process;

import java.io.File;
import java.security.MessageDigest;

/**
 * Facts about this app and the game box app.
 */
public class App {
    private static String gameBoxVersionName;
    private static long foregroundTick;

    private static PackageInfo packageInfo(String packageName, int flags) {
        try {
            return AlContext.appContext().getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static PackageInfo self(int flags) {
        return packageInfo(AlContext.appContext().getPackageName(), flags);
    }

    public static String versionName() {
        PackageInfo info = self(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int versionCode() {
        PackageInfo info = self(0);
        return info == null ? 0 : info.versionCode;
    }

    // The VM the app runs on, e.g. "ART 2.1.0".
    public static String runtime() {
        return System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
    }

    // Lower-case hex SHA-256 of the app's first signing certificate, "" when there is none.
    public static String signCertSha256() {
        PackageInfo info = self(PackageManager.GET_SIGNATURES);
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // Closes the game: finishes its task and ends the process.
    public static void forceQuit(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    // Keeps the foreground tick the server configures (how often foreground time is counted).
    public static void foregroundTick(long tick) {
        foregroundTick = tick;
    }

    public static String gameBoxVersionName() {
        PackageInfo info = packageInfo(AlChecker.GAME_BOX_PACKAGE, 0);
        gameBoxVersionName = info == null || info.versionName == null ? "" : info.versionName;
        return gameBoxVersionName;
    }

    public static int gameBoxVersionCode() {
        PackageInfo info = packageInfo(AlChecker.GAME_BOX_PACKAGE, 0);
        return info == null ? 0 : info.versionCode;
    }

    // The game box version last read, read now if it never was.
    public static String gameBoxVersionNameCache() {
        return gameBoxVersionName != null ? gameBoxVersionName : gameBoxVersionName();
    }

    // Opens the system installer for the apk; false when it cannot be started.
    public static boolean install(String apkPath) {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return ActivityExt.start(intent);
    }
}
