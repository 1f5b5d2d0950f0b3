package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.dranodex.clsdk.utils.ToastUtil;

/**
 * Asks for the real name and ID number. Verify checks that both are filled in the right form and
 * hands them on; refuse only tells its listener and leaves the dialog open.
 */
public final class RealNameDialog {
    public interface OnVerifiedListener {
        /**
         * useApi is the mode the dialog was shown in. noHoliday is false: the dialog knows no
         * holiday calendar, so it never lifts the holiday limit.
         */
        void onRealNameResult(String name, String idCard, boolean useApi, boolean noHoliday);
    }

    public interface OnRefuseListener {
        void onRefuse();
    }

    private RealNameDialog() {
    }

    public static Dialog show(final Activity activity, final boolean useApi, final OnVerifiedListener verified,
                              final OnRefuseListener refuse) {
        final EditText name = field(activity, "真实姓名");
        final EditText idCard = field(activity, "身份证号");
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = Dialogs.create(activity, "实名认证",
                Dialogs.text(activity, "根据国家规定，游戏用户需使用有效身份证件进行实名认证。", 14, Color.DKGRAY),
                name, idCard,
                Dialogs.buttons(activity, Dialogs.button(activity, "认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String n = name.getText().toString().trim();
                        String id = idCard.getText().toString().trim();
                        if (n.isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
                            ToastUtil.centerL("请输入正确的姓名和身份证号", activity);
                            return;
                        }
                        dialog[0].dismiss();
                        verified.onRealNameResult(n, id, useApi, false);
                    }
                }), Dialogs.button(activity, "暂不认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refuse.onRefuse();
                    }
                })));
        dialog[0].show();
        return dialog[0];
    }

    private static EditText field(Activity activity, String hint) {
        EditText e = new EditText(activity);
        e.setHint(hint);
        e.setSingleLine(true);
        e.setTextColor(Color.BLACK);
        e.setHintTextColor(Color.GRAY);
        return e;
    }
}
