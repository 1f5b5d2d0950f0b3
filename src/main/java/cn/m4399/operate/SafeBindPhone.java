/*
 * Makes two server calls about binding a phone to the current account. requestBind shows a
 * progress dialog and asks the get-URL endpoint for the safe-bind page. It then either opens that
 * page in a full-screen web fragment, reports RESULT_BOUND when the server answers 201, or reports
 * 3 with the server message. checkBound asks the user-info endpoint and maps the answer to
 * RESULT_BOUND, RESULT_NOT_BOUND, 6 or 3. Both calls report through OpeResultListener.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AccountCenter;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.main.bindphone.BindPhoneFragment;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 安全绑定手机
 */
public class SafeBindPhone {
    private static final String USER_INFO_CHECK_API =
            "https://m.4399api.com/openapiv2/oauth-userInfoCheck.html";
    private static final String GET_URL_API =
            "https://m.4399api.com/openapiv2/oauth-geturl.html";
    private static final String BIND_PHONE_TYPE = "SAFE_BIND_PHONE";

    /**
     * These are the result codes handed to OpeResultListener; codes 3 and 6 are used as literals
     * below.
     */
    private static final int RESULT_NOT_BOUND = 0;
    private static final int RESULT_BOUND = 2;

    /**
     * 安全绑定手机请求，如果手机并未绑定，会进入绑定界面；如果已经绑定，会
     * 通过回调返回提示。
     */
    public static void requestBind(final Activity activity, final OpeResultListener listener) {
        // An invalid activity returns at once, and the listener is never called.
        if (!AlChecker.isActivityValid(activity)) return;

        final ProgressDialog dialog = new ProgressDialog(
                activity, Res.string("m4399_ope_loading"));
        // The callback dismisses this dialog first, so it closes on every result.
        dialog.show();

        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        params.put("type", BIND_PHONE_TYPE);

        Request.post().api(GET_URL_API)
                .body(params)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        dialog.dismiss();

                        // Code 200 opens the bind page and calls no listener.
                        if (result.code() == 200) {
                            // The page URL comes from the response's "url" field; optString yields
                            // an empty string when it is missing.
                            HtmlFullScreenFragment54.builder()
                                    .clazz(BindPhoneFragment.class)
                                    .url(result.data().json().optString("url"))
                                    .navigation(2)
                                    .start(activity, OperateActivity.class);
                        } else if (result.code() == 201) {
                            listener.onResult(RESULT_BOUND,
                                    Res.getString(Res.string("m4399_ope_bind_phone_has_bound")));
                        } else {
                            // Every other code reaches the listener as 3 and is also handed to
                            // AccountCenter.
                            listener.onResult(3, result.message());
                            AccountCenter.handleError(activity, result.code(), result.message());
                        }
                    }
                });
    }

    /**
     * 检查当前账号是否已经绑定手机
     */
    public static void checkBound(final OpeResultListener listener) {
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);

        Request.post().api(USER_INFO_CHECK_API)
                .body(params)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        if (result.code() == 200) {
                            JSONObject data = result.data().json();
                            // Only the exact string "1" counts as bound. A missing field or any
                            // other value gives RESULT_NOT_BOUND.
                            boolean bound = "1".equals(data.optString("bind_phone"));
                            listener.onResult(bound ? RESULT_BOUND : RESULT_NOT_BOUND,
                                    result.message());
                        } else if (result.code() == 606) {
                            listener.onResult(6, result.message());
                        } else {
                            listener.onResult(3, result.message());
                        }

                        // handleError receives every result, 200 included, and gets the provider's
                        // holder because checkBound has no activity of its own.
                        AccountCenter.handleError(SdkProvider.getInstance().getHolder(),
                                result.code(), result.message());
                    }
                });
    }
}
