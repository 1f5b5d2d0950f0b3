package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;

import cn.m4399.operate.VisitorEntity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

// The popup for a guest account, on the builder's layout and buttons.
class VisitorDialog extends ConfirmDialog {
    VisitorDialog(Activity activity, VisitorEntity visitor, AbsDialog.Builder builder) {
        super(activity, builder.title(visitor.title), visitor.content);
    }
}
