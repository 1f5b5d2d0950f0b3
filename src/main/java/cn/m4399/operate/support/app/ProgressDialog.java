package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.operate.support.Res;

/**
 * A spinner with a message, not cancelable by touches outside.
 */
public class ProgressDialog extends Dialog {
    private final int message;

    public ProgressDialog(Activity activity, int message) {
        super(activity, Res.style("m4399.Theme.Dialog.Base"));
        this.message = message;
        setOwnerActivity(activity);
        setCanceledOnTouchOutside(false);
    }

    public static ProgressDialog show(Activity activity, int message) {
        ProgressDialog dialog = new ProgressDialog(activity, message);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.layout("m4399_ope_support_dialog_progress"));
        TextView text = findViewById(Res.id("m4399_id_tv_message"));
        if (message != 0) {
            text.setText(message);
        }
    }
}
