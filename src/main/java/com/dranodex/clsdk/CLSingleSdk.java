package com.dranodex.clsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranodex.clsdk.adapter.CLJointAdapter;
import com.dranodex.clsdk.base.JointInterface;
import com.dranodex.clsdk.dialog.AntiAddictionDialog;
import com.dranodex.clsdk.listener.CLInitListener;
import com.dranodex.clsdk.plugin.CLSingleCompliance;
import com.dranodex.clsdk.utils.LogUtil;
import com.dranodex.clsdk.utils.TimeUtil;

/**
 * Entry of the channel SDK for the game: holds the channel ids read at launch, the game's result
 * listener, and the minors' play-time loop. Joint, ad and data calls go through the facades in
 * the plugin package.
 */
public final class CLSingleSdk {
    private static final CLSingleSdk INSTANCE = new CLSingleSdk();
    /** Minors may play in the hour starting at 20:00 on holidays; checked once a minute. */
    private static final long TIME_CHECK_MS = 60 * 1000;
    private String tapClientId;
    private String tapV4ClientId;
    private String tapV4ClientToken;
    private String hykbGameId;
    private String m4399GameKey;
    private CLInitListener listener;
    private Handler timeHandler;

    public static CLSingleSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the listener that plugins report to, and reports the init. With the taptap_v4 ids,
     * logins pass the compliance module on their way to the game.
     */
    public void init(Activity activity, CLInitListener listener) {
        this.listener = listener;
        if (!TextUtils.isEmpty(tapV4ClientId) && !TextUtils.isEmpty(tapV4ClientToken)) {
            this.listener = new CLSingleCompliance(activity, listener, tapV4ClientId, tapV4ClientToken);
        }
        LogUtil.i("CLSingleSdk init, sub package " + getSubPackageId());
        // With a 4399 game key, the operate SDK's joint plugin reports the init once it is up.
        JointInterface joint = PluginHandler.getInstance().getJoint();
        if (!TextUtils.isEmpty(m4399GameKey) && joint instanceof CLJointAdapter
                && ((CLJointAdapter) joint).init(activity, listener)) {
            return;
        }
        listener.onInitSuccess();
    }

    /** The game's listener for plugin results; null before init. */
    public CLInitListener getInitListener() {
        return listener;
    }

    public String getSubPackageId() {
        return (String) PluginHandler.getInstance().getParams().get("sub_package_id");
    }

    /**
     * Ends the game once the minors' window (20:00-21:00) is over: polls the hour and then shows
     * the anti-addiction dialog, whose confirm ends the process.
     */
    public void startLoopToGetTime(final Activity activity) {
        if (timeHandler != null) {
            return;
        }
        timeHandler = new Handler(Looper.getMainLooper());
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TimeUtil.getHour() == 20) {
                    timeHandler.postDelayed(this, TIME_CHECK_MS);
                    return;
                }
                timeHandler = null;
                AntiAddictionDialog.show(activity, new AntiAddictionDialog.OnConfirmListener() {
                    @Override
                    public void onClick() {
                        activity.finish();
                        System.exit(0);
                    }
                }, AntiAddictionDialog.Mode.TIME_UP);
            }
        }, TIME_CHECK_MS);
    }

    public void onCreate(Activity activity, Bundle bundle) {
        LogUtil.i("onCreate " + activity.getClass().getSimpleName());
    }

    // The lifecycle calls have nothing to hand on yet: no plugin interface takes them.
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public void onDestroy(Activity activity) {
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onPause(Activity activity) {
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onSaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public void setTapClientId(String tapClientId) {
        this.tapClientId = tapClientId;
    }

    public String getTapV4ClientId() {
        return tapV4ClientId;
    }

    public void setTapV4ClientId(String tapV4ClientId) {
        this.tapV4ClientId = tapV4ClientId;
    }

    public String getTapV4ClientToken() {
        return tapV4ClientToken;
    }

    public void setTapV4ClientToken(String tapV4ClientToken) {
        this.tapV4ClientToken = tapV4ClientToken;
    }

    public String getHykbGameId() {
        return hykbGameId;
    }

    public void setHykbGameId(String hykbGameId) {
        this.hykbGameId = hykbGameId;
    }

    public String getM4399GameKey() {
        return m4399GameKey;
    }

    public void setM4399GameKey(String m4399GameKey) {
        this.m4399GameKey = m4399GameKey;
    }
}
