package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.PopupEntity;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

// An anti-addiction popup: its text, the primary button (right) and the secondary one (left).
class PopupDialog extends ConfirmDialog {
    private View.OnClickListener primary, secondary;

    PopupDialog(Activity activity, PopupEntity entity) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_aga_popup_dialog"))
                .title(entity.title)
                .positiveButton(entity.primaryAction.text, null)
                .negativeButton(entity.secondaryAction.text, null), entity.content);
    }

    PopupDialog setPrimaryListener(View.OnClickListener listener) {
        primary = listener;
        return this;
    }

    PopupDialog setSecondaryListener(View.OnClickListener listener) {
        secondary = listener;
        return this;
    }

    @Override
    protected void bindEvents() {
        setViewClickListener(Res.id("m4399_id_tv_positive"), primary);
        setViewClickListener(Res.id("m4399_id_tv_negative"), secondary);
    }
}
