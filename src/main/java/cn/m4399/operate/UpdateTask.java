package cn.m4399.operate;

import android.app.Activity;

/**
 * One run of the version check for the game box update (VersionChecker.checkUpdate); run again by
 * the retry of its offline prompt.
 */
class UpdateTask implements Runnable {
    final Activity activity;
    final OpeResultListener listener;

    UpdateTask(Activity activity, OpeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        VersionChecker.requestVersionCheck(new UpdateResultListener(this));
    }
}
