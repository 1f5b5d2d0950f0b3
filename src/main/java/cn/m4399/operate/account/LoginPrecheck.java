package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

/**
 * Asks the server whether the saved user may sign in again on this device; a pass holds until the
 * next login resets it. Code 5 means the account may not play at all (the app quits).
 */
class LoginPrecheck {
    private static final String URL = "https://sdk-api.example/openapiv2/login-precheck.html";
    private static boolean passed;

    static void reset() {
        passed = false;
    }

    static void check(Activity activity, final AlListener<Void> listener) {
        if (passed) {
            listener.onFinished(AlResult.OK);
            return;
        }
        final Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        Request.post().api(URL).body(params).execute(JSONModel.class, new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> result) {
                passed = result.success() && result.code() == 200;
                listener.onFinished(passed ? AlResult.OK : new AlResult<Void>(result.code(), false, result.message()));
            }
        });
    }
}
