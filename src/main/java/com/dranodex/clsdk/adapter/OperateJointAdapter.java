package com.dranodex.clsdk.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.bean.LoginResult;
import com.dranodex.clsdk.bean.Order;
import com.dranodex.clsdk.listener.CLInitListener;
import com.dranodex.clsdk.utils.LogUtil;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateFacade;
import cn.m4399.operate.User;

import java.util.HashMap;

/**
 * Joint plugin of the operate SDK (cn.m4399.operate), used when the params hold 4399_game_key:
 * during CLSingleSdk.init it starts that SDK with the key and reports the init once the SDK's
 * config is in; leaving from the SDK's init error dialog ends the game. Login, logout, pay and
 * exit go to OperateFacade; the SDK's logins, logouts and account switches reach the channel's
 * listener with the SDK user's id.
 */
public class OperateJointAdapter extends CLJointAdapter {

    @Override
    public boolean init(Activity activity, final CLInitListener listener) {
        OperateConfig config = new OperateConfig.Builder()
                .setGameKey(CLSingleSdk.getInstance().getM4399GameKey())
                .setOrientation(activity.getRequestedOrientation())
                .build();
        // The account flow tells this listener of logouts and switches (as OperateFacade.initGlobal keeps it)
        OperateCenter.getInstance().setOnInitGlobalListener(new OperateCenter.OnInitGlobalListener() {
            @Override
            public void onUserAccountLogout(boolean fromUser) {
                channel().onLogout();
            }

            @Override
            public void onSwitchUserAccountFinished(boolean success, User user) {
                if (!TextUtils.isEmpty(user.getUid())) {
                    channel().onSwitchAccount(new LoginResult(user.getUid()));
                }
            }
        });
        OperateFacade.initConfig(activity, config, new OpeResultListener() {
            @Override
            public void onResult(int code, String message) {
                if (code == 0) {
                    listener.onInitSuccess();
                } else {
                    listener.onGameExit();
                }
            }
        });
        return true;
    }

    // The game's listener as the channel SDK holds it (with compliance in between when it is on)
    private static CLInitListener channel() {
        return CLSingleSdk.getInstance().getInitListener();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "login".equals(methodName) || "pay".equals(methodName) || "exit".equals(methodName);
    }

    @Override
    public void login(Activity activity) {
        OperateFacade.login(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int code, User user) {
                if (success) {
                    channel().onLoginSuccess(new LoginResult(user.getUid()));
                } else {
                    LogUtil.e("4399 login failed: " + code);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        OperateFacade.logout();
    }

    @Override
    public void pay(Activity activity, final Order order) {
        // The channel's Order carries no fields yet, so the SDK gets an empty order map
        OperateFacade.recharge(activity, new HashMap<String, String>(), new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int code, String message) {
                if (success) {
                    channel().onPaySuccess(order);
                } else {
                    LogUtil.e("4399 recharge failed: " + code + " " + message);
                }
            }
        });
    }

    @Override
    public void exit(Activity activity) {
        OperateFacade.quitGame(activity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean shouldQuit) {
                if (shouldQuit) {
                    channel().onGameExit();
                }
            }
        });
    }
}
