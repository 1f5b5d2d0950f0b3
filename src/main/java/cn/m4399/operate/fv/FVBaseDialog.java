package cn.m4399.operate.fv;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * The real-name dialog of one state: its text, two buttons, two links (left, right) and the
 * customer service link; a link shows only when its action has a text.
 */
public class FVBaseDialog extends ConfirmDialog {
    private final FvConfig config;
    private View.OnClickListener left, right, service;

    public FVBaseDialog(Activity activity, FvConfig config, DialogInterface.OnClickListener positive,
                        DialogInterface.OnClickListener negative) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_aga_popup_dialog"))
                .title(config.title)
                .positiveButton(config.positiveAction.text, positive)
                .negativeButton(config.negativeAction.text, negative), config.content);
        this.config = config;
    }

    public FVBaseDialog setLeftListener(View.OnClickListener listener) {
        left = listener;
        return this;
    }

    public FVBaseDialog setRightListener(View.OnClickListener listener) {
        right = listener;
        return this;
    }

    public FVBaseDialog setServiceListener(View.OnClickListener listener) {
        service = listener;
        return this;
    }

    @Override
    protected void bindEvents() {
        link("m4399_ope_id_tv_left", config.leftAction, left);
        link("m4399_ope_id_tv_right", config.rightAction, right);
        link("m4399_ope_id_tv_service", config.noticeAction, service);
    }

    private void link(String id, FvAction action, View.OnClickListener listener) {
        boolean shown = !TextUtils.isEmpty(action.text);
        setViewVisible(Res.id(id), shown);
        setViewText(Res.id(id), action.text);
        setViewClickListener(Res.id(id), listener);
    }
}
