package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.AnnouncementModel;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

// An announcement: its text, the game it links to, and its two buttons.
class AgaDialog extends ConfirmDialog {
    private final AnnouncementModel model;
    private final View.OnClickListener link;

    AgaDialog(Activity activity, AnnouncementModel model, View.OnClickListener link,
              DialogInterface.OnClickListener left, DialogInterface.OnClickListener right) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_aga_popup_dialog"))
                .cancelable(!model.mustRead)
                .title(model.title)
                .negativeButton(model.leftAction().text, left)
                .positiveButton(model.rightAction().text, right), model.content);
        this.model = model;
        this.link = link;
    }

    @Override
    protected void bindEvents() {
        if (model.link != null) {
            setViewVisible(Res.id("m4399_ope_id_tv_link"), true);
            setViewText(Res.id("m4399_ope_id_tv_link"), model.link.title);
            setViewClickListener(Res.id("m4399_ope_id_tv_link"), link);
        }
    }
}
