package cn.m4399.operate.account;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.BindVerifier;
import cn.m4399.operate.account.onekey.main.OneKeyLoginManager;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import org.json.JSONObject;

import java.util.Map;

/**
 * The quick oauth step: the device's quick sign-in (one-key login through the carrier) and, when
 * it passes, the two login pages the user picks between. A carrier sign-in goes straight on with
 * its user; where the carrier refuses (no SIM number) the login goes to the web page.
 */
class OauthTask {
    private static final String QUICK_URL = "https://sdk-api.example/openapiv2/oauth-quick.html";

    void start(final OauthStepListener step) {
        OneKeyLoginManager.getInstance().login(step.activity, step, new AlListener<OauthModel>() {
            @Override
            public void onFinished(AlResult<OauthModel> result) {
                step.loginManager.dismissDialog(step.activity, step.dialog);
                step.loginManager.onOauthResult(result);
            }
        });
    }

    void fetch(final AlListener<BindVerifier.ResultPayload> listener, int titleRes) {
        final Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("usernames", UsernameCache.load());
        params.put("title", Res.getString(titleRes));
        Request.post().api(QUICK_URL).body(params).execute(JSONModel.class, new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> result) {
                if (!result.success()) {
                    listener.onFinished(new AlResult<BindVerifier.ResultPayload>(result));
                    return;
                }
                JSONObject json = result.data().json();
                BindVerifier.ResultPayload payload = new BindVerifier.ResultPayload();
                payload.firstUrl = json.optString("first_url");
                payload.secondUrl = json.optString("second_url");
                listener.onFinished(new AlResult<>(result, payload));
            }
        });
    }

    void showDialog(Activity activity, final View.OnClickListener first, final View.OnClickListener second) {
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .title(Res.string("m4399_ope_account_login"))
                .positiveButton(Res.string("m4399_ope_account_quick_first"), (dialog, which) -> {
                    dialog.dismiss();
                    first.onClick(null);
                })
                .negativeButton(Res.string("m4399_ope_account_quick_second"), (dialog, which) -> {
                    dialog.dismiss();
                    second.onClick(null);
                })).show();
    }
}
