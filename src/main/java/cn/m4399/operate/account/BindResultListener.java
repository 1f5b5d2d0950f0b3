/*
 * Receives the bind verification result of a quick oauth step for OauthStepListener: success shows
 * the task's dialog with one click handler per returned URL, failure reports code 26 through
 * onOauthResult, which reaches the login callback as 26. The progress dialog is dismissed in both
 * cases.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.BindVerifier;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

class BindResultListener implements AlListener<BindVerifier.ResultPayload> {
    final OauthStepListener outer;

    BindResultListener(OauthStepListener outer) {
        this.outer = outer;
    }

    @Override
    public void onFinished(AlResult<BindVerifier.ResultPayload> result) {
        if (result.success()) {
            final BindVerifier.ResultPayload data = result.data();
            outer.task.showDialog(outer.activity,
                    outer.createClickListener(data.firstUrl),
                    outer.createClickListener(data.secondUrl));
        } else {
            outer.loginManager.onOauthResult(new AlResult<OauthModel>(26,
                    false,
                    result.message()));
        }
        outer.loginManager.dismissDialog(outer.activity, outer.dialog);
    }
}
