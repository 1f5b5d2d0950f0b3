package com.reyun.game.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.game.sdk.ModuleName;
import com.reyun.game.sdk.SdkConfig;
import com.reyun.game.sdk.Tracking;
import com.reyun.game.utils.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The tracking module's helpers: checks, device facts and the traffic counted since init.
 */
public class SdkUtils {
    private static final String UNKNOWN = "unknown";
    /** Traffic counters at startDataCollection: total, mobile; null while not collecting. */
    private static long[] trafficStart;

    /** An app key is 32 letters or digits. */
    public static boolean isValidAppKey(String appKey) {
        return appKey != null && appKey.matches("[0-9a-zA-Z]{32}");
    }

    /** Null or empty text is replaced by def, with the warning logged. */
    public static String valueOrDefault(String value, String def, String warning) {
        if (TextUtils.isEmpty(value)) {
            Log.w("GameSDK", warning);
            return def;
        }
        return value;
    }

    public static String getPackageName(Context context) {
        String name = context.getPackageName();
        return TextUtils.isEmpty(name) ? UNKNOWN : name;
    }

    public static String getProcessName(Context context, int pid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == Process.myPid()) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Opens the module's record store, so records left by an earlier run can be resent. */
    public static void registerModule(ModuleName module, Context context) {
        DatabaseManager.getDatabase(context, module);
    }

    public static synchronized void startDataCollection(Context context) {
        trafficStart = new long[]{TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes(),
                TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes()};
    }

    public static synchronized void stopDataCollection() {
        trafficStart = null;
    }

    public static void stopAllTimers() {
        Tracking.stopHeartBeat();
    }

    /** The Android id. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? UNKNOWN : id;
    }

    public static String getImei2(Context context) {
        return phoneId(context, true);
    }

    public static String getMeid(Context context) {
        return phoneId(context, false);
    }

    /** Second slot's IMEI or the MEID; apps without the privileged permission get "unknown". */
    private static String phoneId(Context context, boolean imei2) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = imei2 ? tm.getImei(1) : tm.getMeid();
            return TextUtils.isEmpty(id) ? UNKNOWN : id;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    public static JSONArray getDeviceIps() {
        JSONArray ips = new JSONArray();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        ips.put(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            logError("GameSDK", "getDeviceIps: " + e.getMessage());
        }
        return ips;
    }

    /** Bytes sent and received since collection started, or -1 when not collecting. */
    public static synchronized long getNetflow(Context context) {
        return trafficStart == null ? -1 : TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - trafficStart[0];
    }

    public static synchronized long getNetflowMobile(Context context) {
        return trafficStart == null ? -1 : TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes() - trafficStart[1];
    }

    public static synchronized long getNetflowWifi(Context context) {
        return trafficStart == null ? -1 : getNetflow(context) - getNetflowMobile(context);
    }

    public static JSONArray getActions() throws JSONException {
        return EventPacker.recentActions();
    }

    public static JSONArray getPkgList(Context context) {
        JSONArray list = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.put(info.packageName);
        }
        return list;
    }

    public static void logDebug(String tag, String msg) {
        if (SdkConfig.debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** The first parameter key that is empty, not text, or one of the event's own keys; else null. */
    @SuppressWarnings("rawtypes")
    public static String findInvalidKey(Map parameters) {
        if (parameters == null) {
            return null;
        }
        for (Object key : parameters.keySet()) {
            if (!(key instanceof String) || ((String) key).isEmpty() || Arrays.asList(EventPacker.CONTEXT_KEYS).contains(key)) {
                return String.valueOf(key);
            }
        }
        return null;
    }

    /** Adds the parameters to the event's "context". */
    @SuppressWarnings("rawtypes")
    public static void putMapIntoJson(Map parameters, JSONObject event) throws JSONException {
        if (parameters == null) {
            return;
        }
        JSONObject context = event.getJSONObject("context");
        for (Object key : parameters.keySet()) {
            context.put((String) key, parameters.get(key));
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
