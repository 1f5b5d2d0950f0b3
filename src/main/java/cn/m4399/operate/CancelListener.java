package cn.m4399.operate;

import android.content.DialogInterface;

import cn.m4399.operate.support.Res;

/**
 * Cancel on the offline prompt of the version check: the caller gets code 3 and the network tip.
 */
class CancelListener implements DialogInterface.OnClickListener {
    private final UpdateResultListener result;

    CancelListener(UpdateResultListener result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        result.task.listener.onResult(3, Res.getString(Res.string("m4399_ope_game_box_net_error_tip")));
    }
}
