package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.download.UrlProjection;

import java.io.File;

/**
 * Progress of the game box download (GameBoxManager.download): the percentage while it runs, then
 * the installer. A finished download installs at once. Cancel stops the download; the listener
 * gets the outcome (OK once the installer opens).
 */
class ProjectionDialog extends ActionDialog {
    private final UrlProjection projection;
    private final AlListener<Void> listener;

    ProjectionDialog(Activity activity, UrlProjection projection, String source,
                     AlListener<Void> listener, DialogInterface.OnDismissListener dismiss) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_support_dialog_confirm_message"))
                .width(Res.dimen("m4399_dialog_width_medium"))
                .title(Res.string("m4399_ope_box_download_progress_title"))
                .negativeButton(Res.string("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameBoxManager.cancelDownload();
                        dialog.dismiss();
                    }
                }));
        this.projection = projection;
        this.listener = listener;
        setOnDismissListener(dismiss);
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (projection.status(false) == 8 && new File(projection.filepath()).isFile()) {
            finish(0, Res.getString(Res.string("m4399_download_toast_success")));
            return;
        }
        GameBoxManager.download(projection, new UpgradeProgress<Void>() {
            @Override
            public void onStart() {
                setViewText(Res.id("m4399_id_tv_message"), Res.getString(Res.string("m4399_ope_box_download_progress"), 0));
            }

            @Override
            public void onProgress(long... progress) {
                long percent = progress[1] > 0 ? progress[0] * 100 / progress[1] : 0;
                setViewText(Res.id("m4399_id_tv_message"), Res.getString(Res.string("m4399_ope_box_download_progress"), percent));
            }

            @Override
            public void onFinished(int code, String message, Void data) {
                finish(code, message);
            }
        });
    }

    private void finish(int code, String message) {
        dismiss();
        boolean installed = code == 0 && App.install(projection.filepath());
        if (!installed) {
            ActivityExt.toast(code == 0 ? Res.getString(Res.string("m4399_download_toast_open_file")) : message);
        }
        if (listener != null) {
            listener.onFinished(installed ? AlResult.OK : new AlResult<Void>(code == 0 ? 3 : code, false, message));
        }
    }
}
