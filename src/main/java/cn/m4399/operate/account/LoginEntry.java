package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * Opens the login again after the account was dropped; the new user reaches the game as a switch
 * (OnInitGlobalListener.onSwitchUserAccountFinished).
 */
class LoginEntry {
    static final int ACTION_RELOGIN = 21;

    static void open(Activity activity) {
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }
        LoginManager.getInstance().login(activity, ACTION_RELOGIN, new AlListener<UserModel>() {
            @Override
            public void onFinished(AlResult<UserModel> result) {
                AccountCenter.logger.w("Login reopened: {0}", result);
            }
        });
    }
}
