package com.dranodex.clsdk.adapter;

import android.app.Activity;

import java.util.HashMap;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.bean.Order;
import com.dranodex.clsdk.listener.CLInitListener;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateFacade;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.provider.ConfigInitializer;

/**
 * Joint plugin of the operate SDK (cn.m4399.operate), used when the params hold 4399_game_key:
 * during CLSingleSdk.init it starts that SDK with the key and reports the init once the SDK's
 * config is in; leaving from the SDK's init error dialog ends the game.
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

    /**
     * The channel's pay goes to the operate SDK's recharge; a paid order is reported as the
     * channel's pay success. The channel order carries no fields yet, so the recharge map is empty.
     */
    @Override
    public void pay(Activity activity, final Order order) {
        OperateFacade.recharge(activity, new HashMap<String, String>(), new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int code, String message) {
                if (success) {
                    CLSingleSdk.getInstance().getInitListener().onPaySuccess(order);
                }
            }
        });
    }
}
