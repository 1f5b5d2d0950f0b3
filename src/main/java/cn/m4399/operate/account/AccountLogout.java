/*
 * Ends a user's session on the device and tells the server without waiting for an answer.
 * clearAccount is the shared cleanup: it reports only a valid user, dismisses the holder,
 * optionally resets AccountFlow and empties the saved cloud ext value. logout uses it with a full
 * reset and passes false to the global listener, while performLogout does its own report, clears
 * the user and anti-addiction state, passes its flag on and reopens the login entry.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.Map;

/**
 * Clear account data, logout the user.
 */
class AccountLogout {
    private static final String LOGOUT_URL = "https://sdk-api.example/openapiv2/oauth-out.html";

    static void logout() {
        clearAccount(SdkProvider.getInstance().getUserOrEmpty(), true);

        OperateCenter.OnInitGlobalListener listener = OperateCenter.getInstance().getOnInitGlobalListener();
        if (null != listener) {
            listener.onUserAccountLogout(false);
        }
    }

    private static void reportLogout(UserModel user) {
        final Map<String, String> params = SdkProvider.getInstance().getParams(user.uid);
        params.put("state", user.state);
        // No listener is passed, so the outcome of the report is not checked and cleanup goes on
        // regardless.
        Request.post().api(LOGOUT_URL).body(params).commit();
    }

    static void clearAccount(UserModel user, boolean needReleaseFloatWindow) {
        // Report to remote server.
        if (user.isValid()) {
            reportLogout(user);
        }
        if (null != SdkProvider.getInstance().getHolder()) {
            SdkProvider.getInstance().getHolder().dismiss();
        }
        if (needReleaseFloatWindow) {
            AccountCenter.reset();
        }
        // Emptied so requestOauth stops adding cloud_ext for the next user.
        SdkPreference.set("key_cloud_ext", "");
    }

    static void performLogout(boolean callLogoutCallback) {
        final UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        if (user.isValid()) {

            if (null != SdkProvider.getInstance().getHolder()) {
                SdkProvider.getInstance().getHolder().dismiss();
            }

            final Map<String, String> map = SdkProvider.getInstance().getParamsMap();
            map.put("state", user.state);

            Request.post().api(LOGOUT_URL).body(map).commit();
        }
        // Runs even for an invalid user, so local state is always reset.
        AccountCenter.reset();
        InitCenter.updateUser(false, new User());
        SdkProvider.getInstance().getAntiAddiction().clear();

        OperateCenter.OnInitGlobalListener onInitGlobalListener = OperateCenter.getInstance().getOnInitGlobalListener();
        if (null != onInitGlobalListener) {
            onInitGlobalListener.onUserAccountLogout(callLogoutCallback);
        }
        LoginEntry.open(SdkProvider.getInstance().getActivity());

    }
}
