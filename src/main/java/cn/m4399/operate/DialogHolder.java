package cn.m4399.operate;

import android.app.Dialog;

/**
 * The dialog the signed-in account has open (its notices), closed when the account goes.
 */
public class DialogHolder {
    private Dialog dialog;

    public void hold(Dialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
