package cn.m4399.operate.provider;

import android.app.Activity;

import cn.m4399.operate.account.AccountCenter;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;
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

    // Account calls: sign-in (the name and password the web login page posts), code exchange,
    // the saved user's login and logout.
    private static final String OAUTH_URL = "https://sdk-api.example/openapiv2/oauth.html";
    private static final String SIGN_IN_URL = "https://sdk-api.example/openapiv2/oauth-login.html";

    void init(Activity activity, AlListener<UserModel> listener) {
        AccountCenter.loginWithSavedUser(activity, AccountCenter.savedUser(), 10, listener);
    }

    void login(String account, String password, final AlListener<UserModel> listener) {
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("username", account);
        params.put("password", password);
        params.put("format", "json");
        Request.post().api(SIGN_IN_URL).body(params).execute(JSONModel.class, new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> result) {
                if (!result.success()) {
                    listener.onFinished(new AlResult<UserModel>(result));
                    return;
                }
                oauthLogin(result.data().json().optString("code"), "", "4399", new AlListener<OauthModel>() {
                    @Override
                    public void onFinished(AlResult<OauthModel> oauth) {
                        UserModel user = oauth.data() == null ? new UserModel() : oauth.data().userModel;
                        if (user.isValid()) {
                            saveUser(user);
                        }
                        listener.onFinished(new AlResult<>(oauth, user));
                    }
                });
            }
        });
    }

    void oauthLogin(String authCode, String uid, String type, AlListener<OauthModel> listener) {
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("code", authCode);
        params.put("uid", uid);
        params.put("source", type);
        Request.post().api(OAUTH_URL).body(params).execute(OauthModel.class, listener);
    }

    void logout(AlListener<UserModel> listener) {
        AccountCenter.logout(false);
        listener.onFinished(new AlResult<>(AlResult.OK, new UserModel()));
    }
}
