package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.SafeBindPhone;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.persist.SdkPreference;

/**
 * After a login whose account has no phone: offers to bind one. Either choice lets the login go
 * on (OK, code 0); binding also opens the bind page and asks the next oauth for a refresh.
 */
class LoginBindPhone {
    static void show(final Activity activity, final AlListener<Void> listener) {
        if (!AlChecker.isActivityValid(activity)) {
            listener.onFinished(AlResult.OK);
            return;
        }
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .title(Res.string("m4399_ope_bind_phone_title"))
                .cancelable(false)
                .negativeButton(Res.string("m4399_ope_bind_phone_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onFinished(AlResult.OK);
                    }
                })
                .positiveButton(Res.string("m4399_ope_bind_phone_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SdkPreference.set("key_open_bind_phone", true);
                        listener.onFinished(AlResult.OK);
                        SafeBindPhone.requestBind(activity, new OpeResultListener() {
                            @Override
                            public void onResult(int code, String message) {
                                AccountCenter.logger.w("Bind phone: {0} {1}", code, message);
                            }
                        });
                    }
                }), Res.string("m4399_ope_bind_phone_message")).show();
    }
}
