/*
 * Checks for a game update and sends the player to the game box to install it. checkUpdate reports
 * a stat and stops with code 5 when the jump-box switch is off; otherwise it runs an UpdateTask on
 * the UI thread. requestVersionCheck posts the current version code and maps the reply to 0 or 3.
 * jumpToUpdate launches the game box and forwards only failures to the callback.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

public class VersionChecker {
    private static final String CHECK_VERSION_URL = "https://m.gameapi.example/openapiv2/check-version.html";

    public static void checkUpdate(Activity activity, OpeResultListener listener) {
        Stats.report(278);

        boolean enabled = SdkProvider.getInstance().getConfig2().upgrade.jumpBoxSwitch;
        if (!enabled) {
            // Code 5 means the switch was off, and no request or UI is started.
            listener.onResult(5, Res.getString(Res.string("m4399_ope_upd_jump_box_switch_close")));
            return;
        }

        // runOnUiThread runs the task at once when already on the UI thread, and posts it
        // otherwise.
        activity.runOnUiThread(new UpdateTask(activity, listener));
    }

    static void requestVersionCheck(OpeResultListener callback) {
        final Dialog dialog = ProgressDialog.show(
                SdkProvider.getInstance().getActivity(),
                Res.string("m4399_ope_loading")
        );

        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        // versioncode is added to the map returned by the provider, with the rest of the common
        // params.
        params.put("versioncode", String.valueOf(App.versionCode()));

        Request.post()
                .api(CHECK_VERSION_URL)
                .body(params)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        // The progress dialog is dismissed before the callback, whatever the
                        // outcome.
                        dialog.dismiss();
                        // Both conditions are needed: a successful request with code 500 still
                        // yields 3. The result message is passed in either case.
                        final boolean needUpdate = result.success() && result.code() == 200;
                        final int resultCode = needUpdate ? 0 : 3;
                        callback.onResult(resultCode, result.message());
                    }
                });
    }

    static void jumpToUpdate(final Activity activity, final OpeResultListener cb) {
        new GameBoxLauncher()
                .title(Res.string("m4399_ope_game_box_from_use_update"))
                .build()
                .setCancelable(true)
                .launch(activity, new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> result) {
                        String errMsg = result.message();
                        // On success the callback is never called; only stat 279 is reported.
                        if (!result.success()) {
                            cb.onResult(result.code(), errMsg);
                        } else {
                            Stats.report(279);
                        }
                    }
                });
    }
}
