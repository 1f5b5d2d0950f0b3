package com.dranodex.clsdk.adapter;

import android.app.Activity;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.listener.CLInitListener;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.main.QuitGame;
import cn.m4399.operate.provider.ConfigInitializer;

/**
 * Joint plugin of the operate SDK (cn.m4399.operate), used when the params hold 4399_game_key:
 * during CLSingleSdk.init it starts that SDK with the key and reports the init once the SDK's
 * config is in; leaving from the SDK's init error dialog ends the game. The channel's exit is the
 * SDK's quit dialog: leaving there ends the game.
 */
public class OperateJointAdapter extends CLJointAdapter {

    @Override
    public boolean init(Activity activity, final CLInitListener listener) {
        OperateConfig config = new OperateConfig.Builder()
                .setGameKey(CLSingleSdk.getInstance().getM4399GameKey())
                .setOrientation(activity.getRequestedOrientation())
                .build();
        ConfigInitializer.init(activity, config, new OpeResultListener() {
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

    @Override
    public boolean isSupportMethod(String methodName) {
        return "exit".equals(methodName);
    }

    @Override
    public void exit(Activity activity) {
        // What OperateFacade.quitGame runs when no implementation APK is loaded, as here
        QuitGame.exit(activity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean shouldQuit) {
                if (shouldQuit) {
                    CLSingleSdk.getInstance().getInitListener().onGameExit();
                }
            }
        });
    }
}
