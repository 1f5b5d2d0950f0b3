package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * The SDK's public entry: holds the game's {@link OperateConfig} and the listener that hears of
 * account changes, and declares the callbacks the static API in {@link OperateFacade} takes.
 */
public class OperateCenter {
    private static final OperateCenter instance = new OperateCenter();

    private OperateConfig config;
    private OnInitGlobalListener onInitGlobalListener;

    public static OperateCenter getInstance() {
        return instance;
    }

    /**
     * Null until the game hands its config over at init.
     */
    public OperateConfig getConfig() {
        return config;
    }

    public void setConfig(OperateConfig config) {
        this.config = config;
    }

    public OnInitGlobalListener getOnInitGlobalListener() {
        return onInitGlobalListener;
    }

    public void setOnInitGlobalListener(OnInitGlobalListener listener) {
        this.onInitGlobalListener = listener;
    }

    // Signs the current user out.
    public void logout() {
        SdkProvider.getInstance().logout(new AlListener<UserModel>() {
            @Override
            public void onFinished(AlResult<UserModel> result) {
            }
        });
    }

    public boolean isLogin() {
        return SdkProvider.getInstance().isLoggedIn();
    }

    public User getCurrentAccount() {
        return SdkProvider.getInstance().getUserOrEmpty().toUser();
    }

    public interface OnInitGlobalListener {
        void onUserAccountLogout(boolean fromUser);

        void onSwitchUserAccountFinished(boolean success, User user);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int code, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int code, String message);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }
}
