package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.account.AccountUtils;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * The user's consent to the privacy terms after login (asked while not yet given), and sign-in with
 * a name and password, which the same terms cover.
 */
public class PrivacyDialogs {
    /** Code of a credential login that succeeded, as the login flow reports it. */
    static final int CODE_LOGGED_IN = 16;
    private static final PrivacyDialogs instance = new PrivacyDialogs();

    public static PrivacyDialogs getInstance() {
        return instance;
    }

    public void show(Activity activity, final AlListener<Void> listener) {
        final SdkProvider.AgreementState state = SdkProvider.getInstance().agreementState;
        if (state.isAgreed()) {
            listener.onFinished(AlResult.OK);
            return;
        }
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .title(Res.string("m4399_ope_privacy_title"))
                .cancelable(false)
                .negativeButton(Res.string("m4399_ope_privacy_decline"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onFinished(AlResult.BAD);
                    }
                })
                .positiveButton(Res.string("m4399_ope_privacy_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        state.setAgreed(true);
                        listener.onFinished(AlResult.OK);
                    }
                }), Res.string("m4399_ope_privacy_message")).show();
    }

    public void authenticate(String username, String password, final OpeResultListener listener) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            listener.onResult(OperateCode.ERROR, Res.getString(Res.string("m4399_login_error_empty")));
            return;
        }
        SdkProvider.getInstance().login(username, password, new AlListener<UserModel>() {
            @Override
            public void onFinished(AlResult<UserModel> result) {
                listener.onResult(result.success() ? CODE_LOGGED_IN : OperateCode.FAILED, result.message());
            }
        });
    }

    // Signs the current user out first.
    public void reauthenticate(String username, String password, OpeResultListener listener) {
        if (SdkProvider.getInstance().isLoggedIn()) {
            AccountUtils.clearAccount();
        }
        authenticate(username, password, listener);
    }
}
