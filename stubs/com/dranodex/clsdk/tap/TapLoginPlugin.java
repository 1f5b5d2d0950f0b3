// Stand-in for the TapTap channel's joint plugin (a CLJointAdapter the channel config names as
// "joint_plugin"): TapTap sign-in is an outside service and is not rebuilt. Login signs in through
// the login service of the TapTap kit (its stand-in grants at once) and reports the account's key
// id as the user; exit signs the user out, then hands on to the game's exit.
package com.dranodex.clsdk.tap;

import android.app.Activity;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.adapter.CLJointAdapter;
import com.dranodex.clsdk.bean.LoginResult;
import com.dranodex.clsdk.utils.LogUtil;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.api.LoginService;

import org.koin.java.KoinJavaComponent;

public class TapLoginPlugin extends CLJointAdapter {
    @Override
    public boolean isSupportMethod(String methodName) {
        return "login".equals(methodName) || "exit".equals(methodName);
    }

    @Override
    public void login(Activity activity) {
        LoginService login = KoinJavaComponent.get(LoginService.class);
        login.authWithScopeInternal(activity, new String[]{"public_profile"}, true, new TapTapCallback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken token) {
                CLSingleSdk.getInstance().getInitListener().onLoginSuccess(new LoginResult(token.getKid()));
            }

            @Override
            public void onFail(TapTapException exception) {
                LogUtil.e("TapTap login failed: " + exception.getMessage());
            }

            @Override
            public void onCancel() {
                LogUtil.i("TapTap login cancelled");
            }
        });
    }

    @Override
    public void exit(Activity activity) {
        CLSingleSdk.getInstance().getInitListener().onLogout();
        CLSingleSdk.getInstance().getInitListener().onGameExit();
    }
}
