package com.dranodex.clsdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dranodex.clsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Last launch step: asks once for the runtime permissions the SDKs use that are not granted yet,
 * then finishes whatever the answer; the game runs without them.
 */
public final class PermissionFlow {
    static final int REQUEST_CODE = 0x434c;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private final Activity activity;
    private final OnAllFinishListener listener;

    public interface OnAllFinishListener {
        void onAllFinish();
    }

    private PermissionFlow(Activity activity, OnAllFinishListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static PermissionFlow create(Activity activity, OnAllFinishListener listener) {
        return new PermissionFlow(activity, listener);
    }

    public void proceed() {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : PERMISSIONS) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllFinish();
        } else {
            LogUtil.i("PermissionFlow asks " + missing);
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void handleResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            listener.onAllFinish();
        }
    }
}
