package cn.m4399.operate.fv;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

// A real-name narrative: its text, the first button (right) and the second one (left).
public class FVNarrativeDialog extends ConfirmDialog {
    public FVNarrativeDialog(Activity activity, FvPopup popup, DialogInterface.OnClickListener first,
                             DialogInterface.OnClickListener second) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_aga_popup_dialog"))
                .title(popup.title)
                .positiveButton(popup.firstAction.text, first)
                .negativeButton(popup.secondAction.text, second), popup.content);
    }
}
