package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

/**
 * Consent to the user agreement and privacy policy. Agreeing closes it and continues the launch;
 * declining closes the app's launch screen.
 */
public final class PrivacyDialog {
    public interface OnAgreeListener {
        void onAgree();
    }

    public interface OnUserAgreementListener {
        void onUserAgreementClick();
    }

    public interface OnPrivacyListener {
        void onPrivacyClick();
    }

    private PrivacyDialog() {
    }

    public static Dialog show(final Activity activity, final OnAgreeListener agree,
                              final OnUserAgreementListener userAgreement, final OnPrivacyListener privacy) {
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = Dialogs.create(activity, "用户协议与隐私政策",
                Dialogs.text(activity, "欢迎进入游戏！请阅读并同意《用户协议》和《隐私政策》后开始游戏。", 14, Color.DKGRAY),
                Dialogs.link(activity, "《用户协议》", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userAgreement.onUserAgreementClick();
                    }
                }),
                Dialogs.link(activity, "《隐私政策》", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        privacy.onPrivacyClick();
                    }
                }),
                Dialogs.buttons(activity, Dialogs.button(activity, "同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        agree.onAgree();
                    }
                }), Dialogs.button(activity, "不同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        activity.finish();
                    }
                })));
        dialog[0].show();
        return dialog[0];
    }
}
