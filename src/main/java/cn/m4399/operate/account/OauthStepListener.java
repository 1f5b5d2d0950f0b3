/*
 * Carries the context of one quick oauth attempt, built by LoginManager.loginWithOauth and given
 * to OauthTask.start. When the task's step succeeds it fetches bind data with the current title
 * and passes the result to BindResultListener; when it fails the flow falls back to the web login
 * by checking the main and backup URLs. Either way the progress dialog is dismissed by the next
 * stage, not here.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

class OauthStepListener implements AlListener<Void> {
    final OauthTask task;
    final Activity activity;
    final Dialog dialog;
    final OauthModel model;
    final OauthApi api;
    final LoginManager loginManager;

    OauthStepListener(LoginManager loginManager, OauthTask task, Activity activity, Dialog dialog, OauthModel model, OauthApi api) {
        this.loginManager = loginManager;
        this.task = task;
        this.activity = activity;
        this.dialog = dialog;
        this.model = model;
        this.api = api;
    }

    final View.OnClickListener createClickListener(final String webUrl) {
        // Each URL gets its own ClickListener that shares this attempt's context.
        return new ClickListener(this, webUrl);
    }

    @Override
    public void onFinished(AlResult<Void> result) {
        if (result.success()) {
            task.fetch(new BindResultListener(this), loginManager.titleRes);
        } else {
            // 如果结果不成功，仍应该尝试进行网页授权
            // Check url accessibility before login.
            loginManager.validateWebUrls(activity, dialog, model.webMainUrl, model.webBackupUrl, api);
        }
    }
}
