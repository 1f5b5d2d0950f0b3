package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activation of the game by its key when the quick check is off: the server decides. Activated,
 * the listener hears OK; refused, a dialog gives the server's reason and closing it ends the run
 * with BAD.
 */
public class CdkActivator implements CdkHandler {
    private final Activity activity;
    private AlListener<Void> listener;
    private AbsDialog refusedDialog;
    private boolean cancelled;

    public CdkActivator(@NonNull Activity activity, @NonNull AlListener<Void> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void start() {
        Map<String, String> params = new HashMap<>();
        params.put("game_key", AlContext.options().appId);
        params.put("state", AlContext.user() == null ? "" : AlContext.user().state());
        Request.post()
                .api("https://m.api.example/openapiv2/cdk-activate.html")
                .body(params)
                .execute(Activation.class, new AlListener<Activation>() {
                    @Override
                    public void onFinished(AlResult<Activation> result) {
                        if (result.success()) {
                            finish(AlResult.OK);
                        } else if (!cancelled) {
                            showRefused(result.message());
                        }
                    }
                });
    }

    private void showRefused(String reason) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(Res.string("m4399_ope_cdk_refused_title"))
                .cancelable(false)
                .positiveButton(Res.string("m4399_ope_cdk_close"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish(AlResult.BAD);
                    }
                });
        refusedDialog = new ConfirmDialog(activity, builder, reason);
        refusedDialog.show();
    }

    @SuppressWarnings("unchecked")
    private void finish(AlResult result) {
        if (!cancelled) {
            listener.onFinished(result);
        }
    }

    @Override
    public void setListener(AlListener<Void> listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        if (refusedDialog != null) {
            refusedDialog.dismiss();
            refusedDialog = null;
        }
        cancelled = true;
    }

    // The server's answer: activated only with code 200.
    private static class Activation implements ResponseModel {
        @Override
        public boolean isSuccess(int state, JSONObject json) {
            return new JSONLint().same(200, "code").on(json);
        }

        @Override
        public void parse(JSONObject json) {
        }
    }
}
