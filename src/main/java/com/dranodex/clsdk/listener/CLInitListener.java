package com.dranodex.clsdk.listener;

import com.dranodex.clsdk.bean.Advertise;
import com.dranodex.clsdk.bean.LoginResult;
import com.dranodex.clsdk.bean.Order;

/**
 * Results of the channel SDK: init, the joint plugin (login, logout, pay, exit) and the ad plugin.
 */
public interface CLInitListener {
    void onAdClick(Advertise advertise);

    void onAdLoadFail(Advertise advertise);

    void onAdLoaded(Advertise advertise);

    void onAdReward(Advertise advertise);

    void onAdShow(Advertise advertise);

    void onAdShowFail(Advertise advertise);

    void onGameExit();

    void onInitSuccess();

    void onLoginSuccess(LoginResult loginResult);

    void onLogout();

    void onPaySuccess(Order order);

    void onSwitchAccount(LoginResult loginResult);
}
