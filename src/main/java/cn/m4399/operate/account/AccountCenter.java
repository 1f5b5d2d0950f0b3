package cn.m4399.operate.account;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.DialogHolder;
import cn.m4399.operate.User;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;
import cn.m4399.operate.support.persist.SdkPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account package's entry for the rest of the SDK (also called as AccountFlow): login, switch,
 * logout, the current user, and the account errors other requests meet.
 */
public class AccountCenter {
    /** Code of a login state the server no longer accepts. */
    static final int CODE_STATE_EXPIRED = 606;
    private static final String KEY_SAVED_USER = "key_saved_user";
    public static final JULLogger logger = JUL.getLogger("Account");

    public static User currentUser() {
        return SdkProvider.getInstance().getUserOrEmpty().toUser();
    }

    public static void login(Activity activity, int action, AlListener<UserModel> listener) {
        LoginManager.getInstance().login(activity, action, listener);
    }

    public static void loginAlternate(Activity activity, int action, AlListener<UserModel> listener) {
        LoginManager.getInstance().login(activity, action, listener);
    }

    // Logs the saved user in again without asking, when the server still accepts it.
    public static void loginWithSavedUser(Activity activity, UserModel user, int action, AlListener<UserModel> listener) {
        LoginManager.getInstance().loginWithSavedUser(activity, user, action, listener);
    }

    /**
     * Name and password sign-in (credential login): the user is saved as the signed-in one.
     */
    public static void signIn(String account, String password, final AlListener<UserModel> listener) {
        new OauthApi().signIn(account, password, new AlListener<OauthModel>() {
            @Override
            public void onFinished(AlResult<OauthModel> result) {
                UserModel user = result.data() == null ? new UserModel() : result.data().userModel;
                if (result.success() && user.isValid()) {
                    SdkProvider.getInstance().saveUser(user);
                    saveUser(user);
                }
                listener.onFinished(new AlResult<>(result, user));
            }
        });
    }

    public static void oauthLogin(String code, String uid, String type, AlListener<OauthModel> listener) {
        new OauthApi().exchangeCode(code, uid, type, listener);
    }

    public static void switchAccount(Activity activity, int action, AlListener<UserModel> listener) {
        LoginManager.getInstance().startAccountSwitch(activity, action, listener);
    }

    public static void switchAccount(Activity activity, int action, AlListener<UserModel> listener,
                                     AlListener<Void> switchCallback) {
        LoginManager.getInstance().switchAccount(activity, action, listener, switchCallback);
    }

    public static void logout(boolean callLogoutCallback) {
        AccountLogout.performLogout(callLogoutCallback);
    }

    public static void fetchLoginWindowLabel(AlListener<LabelIndex> listener) {
        LoginManager.getInstance().fetchLoginWindowLabel(listener);
    }

    public static boolean isQuickLogin() {
        return LoginManager.getInstance().isQuickLogin();
    }

    public static void disableQuickLogin() {
        LoginManager.getInstance().disableQuickLogin();
    }

    /**
     * Ends the login in progress with this code (606 when a page was closed on an expired state).
     */
    public static void reportResult(Activity activity, int code, String message) {
        LoginManager.getInstance().reportResult(code, message);
    }

    /**
     * The user of the last login on this device, kept for the next start's automatic login.
     */
    public static UserModel savedUser() {
        try {
            return OauthModel.parseUser(new JSONObject(SdkPreference.get(KEY_SAVED_USER, "{}")));
        } catch (JSONException e) {
            return new UserModel();
        }
    }

    static void saveUser(UserModel user) {
        JSONObject o = new JSONObject();
        try {
            o.put("uid", user.uid).put("state", user.state).put("access_token", user.accessToken)
                    .put("name", user.name).put("nick", user.nick).put("avatar", user.avatar);
        } catch (JSONException ignore) {
        }
        SdkPreference.set(KEY_SAVED_USER, o.toString());
    }

    /**
     * Drops the signed-in user and takes the floating ball down with it.
     */
    public static void reset() {
        SdkPreference.rm(KEY_SAVED_USER);
        SdkProvider.getInstance().clearUser();
        SdkProvider.getInstance().getFabController().refresh();
    }

    /**
     * An expired state (606) shows its message and signs the user out; other codes are the
     * caller's.
     */
    public static void handleError(Activity activity, int code, String message) {
        if (code == CODE_STATE_EXPIRED) {
            if (!TextUtils.isEmpty(message)) {
                ActivityExt.toast(message);
            }
            AccountLogout.performLogout(true);
        }
    }

    public static void handleError(DialogHolder holder, int code, String message) {
        if (code == CODE_STATE_EXPIRED && holder != null) {
            holder.dismiss();
        }
        handleError(SdkProvider.getInstance().getActivity(), code, message);
    }
}
