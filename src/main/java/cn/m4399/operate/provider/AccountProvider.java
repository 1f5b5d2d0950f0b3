package cn.m4399.operate.provider;

import android.app.Activity;

import cn.m4399.operate.account.AccountCenter;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import java.util.Observable;

/**
 * Holds the logged-in user and tells its observers of every change, with the new user (an empty
 * one when nobody is logged in).
 */
public class AccountProvider extends Observable {
    UserModel user;
    long loginTime;

    void saveUser(UserModel userModel) {
        user = userModel;
        loginTime = System.currentTimeMillis();
        changed(userModel);
    }

    // Drops the user only when it is the one held.
    void removeUser(UserModel userModel) {
        if (user != null && userModel != null && user.uid.equals(userModel.uid)) {
            clearUser();
        }
    }

    void clearUser() {
        user = null;
        loginTime = 0;
        changed(new UserModel());
    }

    private void changed(UserModel userModel) {
        setChanged();
        notifyObservers(userModel);
    }

    // Account calls, handed to the account part: the saved user's login, name and password
    // sign-in, code exchange, logout.
    void init(Activity activity, AlListener<UserModel> listener) {
        AccountCenter.loginWithSavedUser(activity, AccountCenter.savedUser(), 10, listener);
    }

    void login(String account, String password, AlListener<UserModel> listener) {
        AccountCenter.signIn(account, password, listener);
    }

    void oauthLogin(String authCode, String uid, String type, AlListener<OauthModel> listener) {
        AccountCenter.oauthLogin(authCode, uid, type, listener);
    }

    void logout(AlListener<UserModel> listener) {
        AccountCenter.logout(false);
        listener.onFinished(new AlResult<>(AlResult.OK, new UserModel()));
    }
}
