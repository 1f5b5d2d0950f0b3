package cn.m4399.operate;

import android.content.DialogInterface;

/**
 * Retry on the offline prompt of the version check: checks again.
 */
class RetryListener implements DialogInterface.OnClickListener {
    private final UpdateResultListener result;

    RetryListener(UpdateResultListener result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        result.task.run();
    }
}
