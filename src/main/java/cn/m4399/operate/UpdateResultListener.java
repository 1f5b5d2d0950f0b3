/*
 * Handles the version-check result for an UpdateTask. A success code opens the game-box update,
 * and a failure while offline shows a retry/cancel dialog bound to this listener. Any other
 * failure reports code 3 with the no-new-version message to the task's listener.
 */
package cn.m4399.operate;

import androidx.annotation.Nullable;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

class UpdateResultListener implements OpeResultListener {
    final UpdateTask task;

    UpdateResultListener(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int resultCode, @Nullable String resultData) {
        // 0 comes from requestVersionCheck only when the request succeeded with code 200.
        if (resultCode == 0) {
            VersionChecker.jumpToUpdate(task.activity, task.listener);
            return;
        }

        // Checked before reporting, so an offline failure offers a retry instead of being reported
        // as no new version.
        if (Device.noAvailableNetwork()) {
            new ConfirmDialog(SdkProvider.getInstance().getActivity(),
                    new AbsDialog.Builder()
                            .title(Res.string("m4399_ope_warning"))
                            .negativeButton(Res.string("m4399_action_cancel"), new CancelListener(UpdateResultListener.this))
                            .positiveButton(Res.string("m4399_action_retry"), new RetryListener(UpdateResultListener.this)),
                    Res.string("m4399_ope_game_box_net_error_tip")).show();
            return;
        }

        // Reached for every non-zero code while a network is available, whatever the server's
        // message was.
        task.listener.onResult(3, Res.getString(Res.string("m4399_ope_game_box_not_new_version_game")));
    }
}
