package cn.m4399.operate.main;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * The built-in quit dialog: leaving tells the game to quit, staying tells it to go on. Either
 * button closes the dialog first.
 */
public class QuitGame {

    public static void exit(Activity activity, final OperateCenter.OnQuitGameListener listener) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(Res.string("m4399_ope_quit_title"))
                .cancelable(false)
                .negativeButton(Res.string("m4399_ope_quit_stay"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onQuitGame(false);
                    }
                })
                .positiveButton(Res.string("m4399_ope_quit_leave"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onQuitGame(true);
                    }
                });
        new ConfirmDialog(activity, builder, Res.string("m4399_ope_quit_message")).show();
    }
}
