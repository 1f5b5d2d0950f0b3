package com.dranodex.clsdk.plugin;

import android.app.Activity;

import com.dranodex.clsdk.bean.Advertise;
import com.dranodex.clsdk.bean.LoginResult;
import com.dranodex.clsdk.bean.Order;
import com.dranodex.clsdk.listener.CLInitListener;
import com.dranodex.clsdk.utils.LogUtil;
import com.taptap.sdk.compilance.TapTapCompliance;
import com.taptap.sdk.compilance.TapTapComplianceCallback;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;

import java.util.Map;

/**
 * The TapTap compliance step between the joint plugin and the game, on with the taptap_v4 ids: a
 * logged-in user is started in the compliance module, and the game hears of the login only when
 * the user may play (500). Logging out (1000) or switching account (1001) reaches the game as a
 * logout; 1030 and 1100 stop at the module's dialog, 9002 (real-name closed) leaves the user out.
 */
public final class CLSingleCompliance implements CLInitListener, TapTapComplianceCallback {
    private final Activity activity;
    private final CLInitListener game;
    private LoginResult pending;
    private boolean switching;
    private boolean playing;

    public CLSingleCompliance(Activity activity, CLInitListener game, String clientId, String clientToken) {
        this.activity = activity;
        this.game = game;
        TapTapSdk.init(activity, new TapTapSdkOptions(clientId, clientToken));
        TapTapCompliance.registerComplianceCallback(this);
    }

    @Override
    public void onComplianceResult(int code, Map<String, ?> extra) {
        LogUtil.i("compliance " + code + " " + extra);
        if (code == 500 && pending != null) {
            playing = true;
            if (switching) game.onSwitchAccount(pending); else game.onLoginSuccess(pending);
            pending = null;
        } else if ((code == 1000 || code == 1001) && playing) {
            playing = false;
            game.onLogout();
        }
    }

    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        startup(loginResult, false);
    }

    @Override
    public void onSwitchAccount(LoginResult loginResult) {
        startup(loginResult, true);
    }

    private void startup(LoginResult loginResult, boolean switchAccount) {
        pending = loginResult;
        switching = switchAccount;
        TapTapCompliance.startup(activity, loginResult.getUserId());
    }

    @Override
    public void onLogout() {
        playing = false;
        TapTapCompliance.exit();
        game.onLogout();
    }

    @Override
    public void onAdClick(Advertise advertise) {
        game.onAdClick(advertise);
    }

    @Override
    public void onAdLoadFail(Advertise advertise) {
        game.onAdLoadFail(advertise);
    }

    @Override
    public void onAdLoaded(Advertise advertise) {
        game.onAdLoaded(advertise);
    }

    @Override
    public void onAdReward(Advertise advertise) {
        game.onAdReward(advertise);
    }

    @Override
    public void onAdShow(Advertise advertise) {
        game.onAdShow(advertise);
    }

    @Override
    public void onAdShowFail(Advertise advertise) {
        game.onAdShowFail(advertise);
    }

    @Override
    public void onGameExit() {
        game.onGameExit();
    }

    @Override
    public void onInitSuccess() {
        game.onInitSuccess();
    }

    @Override
    public void onPaySuccess(Order order) {
        game.onPaySuccess(order);
    }
}
