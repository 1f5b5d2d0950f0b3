package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.SecondaryEntity;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

// A popup opened from another one: its text, a left and a right button.
class SecondaryDialog extends ConfirmDialog {
    private View.OnClickListener left, right;

    SecondaryDialog(Activity activity, SecondaryEntity entity) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_aga_popup_dialog"))
                .title(entity.title)
                .negativeButton(entity.leftAction.text, null)
                .positiveButton(entity.rightAction.text, null), entity.content);
    }

    SecondaryDialog setLeftListener(View.OnClickListener listener) {
        left = listener;
        return this;
    }

    SecondaryDialog setRightListener(View.OnClickListener listener) {
        right = listener;
        return this;
    }

    @Override
    protected void bindEvents() {
        setViewClickListener(Res.id("m4399_id_tv_negative"), left);
        setViewClickListener(Res.id("m4399_id_tv_positive"), right);
    }
}
