package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Tells the user the network failed; only its buttons (the caller's) close it.
 */
public class NetworkErrorDialog extends ConfirmDialog {

    public NetworkErrorDialog(Activity activity, AbsDialog.Builder builder) {
        super(activity, builder.title(Res.string("m4399_ope_network_error_title")).cancelable(false),
                Res.string("m4399_ope_network_error_message"));
    }
}
