/*
 * Wraps the oauth requests of the login flows: fetching the login model, refreshing a saved user's
 * oauth and checking which web login URL answers. All requests share AccountFlow's logger, and
 * failures other than network errors are sent to ErrorReporter with an action label, status code
 * and response message. Results come back through AlListener callbacks; validateWebUrls chains two
 * reachability checks so at most one URL is returned.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.log.JULLogger;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.Map;

/**
 * Provide OAuth2.0 helper methods.
 */
class OauthApi {
    private static final String OAUTH_URL = "https://sdk-api.example/openapiv2/oauth.html";
    private static final String SIGN_IN_URL = "https://sdk-api.example/openapiv2/oauth-login.html";
    /**
     * Shared with AccountCenter so all request logs go to one logger.
     */
    private final JULLogger logger = AccountCenter.logger;

    /**
     * Request the oauth model of the given user with the login source and cloud ext param.
     *
     * @param user     The user to login.
     * @param listener The callback to notify the result.
     */
    void requestOauth(final UserModel user, final AlListener<OauthModel> listener) {
        // Body: common params plus the user's state, the saved login source (4399 when unset),
        // cloud_ext only when non-empty, and refresh=1 at most once.
        final Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", user.state);
        params.put("source", SdkPreference.get("key_login_type", "4399"));
        // Cloud extend field.
        final String ext = SdkPreference.get("key_cloud_ext", "");
        if (!TextUtils.isEmpty(ext)) {
            params.put("cloud_ext", ext);
        }
        // Ask for a refresh once after the bind phone page was opened.
        if (SdkPreference.get("key_open_bind_phone", false)) {
            params.put("refresh", "1");
            // Cleared right after use, so only the first request after the bind-phone page opened
            // carries refresh=1.
            SdkPreference.set("key_open_bind_phone", false);
        }
        Request.post()
                .api(OAUTH_URL)
                .loggable(logger)
                .body(params)
                .execute(OauthModel.class, listener);
    }

    void checkUrlReachable(final String label,
                           final String url,
                           final AlListener<Void> listener) {
        // HEAD request where only success or failure matters; a failure is reported with the label
        // and URL and becomes AlResult.BAD, so the caller never sees the status code.
        Request.head()
                .api(url)
                .loggable(logger)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        if (result.success()) {
                            listener.onFinished(AlResult.OK);
                        } else {
                            new ErrorReporter()
                                    .setAction(label)
                                    .setUrl(url)
                                    .setStatusCode(result.code())
                                    .setErrorResponse(result.message())
                                    .send();

                            listener.onFinished(AlResult.BAD);
                        }
                    }
                });
    }

    /**
     * Get the oAuth2.0 model contains user's state, username, url etc..
     *
     * @param withState    Whether to send the state of the current user.
     * @param listener The callback to receive the parsed result.
     */
    void fetchOauthInfo(boolean withState, final AlListener<OauthModel> listener) {
        final SdkProvider provider = SdkProvider.getInstance();

        // Posts usernames from UsernameCache, the state only when withState is true, and
        // top_bar=1; these same params are attached to error reports.
        final Map<String, String> params = provider.getParamsMap();
        params.put("usernames", UsernameCache.load());

        if (withState) {
            final UserModel user = provider.getUserOrEmpty();
            params.put("state", user.state);
        }
        params.put("top_bar", "1");

        Request.post()
                .api(OAUTH_URL)
                .body(params)
                .loggable(logger)
                .execute(OauthModel.class, new AlListener<OauthModel>() {
                    @Override
                    public void onFinished(AlResult<OauthModel> result) {
                        // Network errors are left out of reporting; every result, success or not,
                        // still reaches listener.
                        if (!result.success() && !result.isNetworkError()) {
                            new ErrorReporter()
                                    .setAction("login.web.request_url")
                                    .setStatusCode(result.code())
                                    .setErrorResponse(result.message())
                                    .setParams(params)
                                    .send();
                        }

                        // Exceptions thrown by the callback are swallowed so they do not propagate
                        // back into the request code.
                        try {
                            listener.onFinished(result);
                        } catch (Throwable ignore) {
                        }
                    }
                });
    }

    // Use the main url if reachable, else the backup url.
    void validateWebUrls(final String mainUrl,
                         final String backupUrl,
                         final AlListener<String> listener) {
        // Checks run in sequence and the backup URL is probed only when the main one fails: main
        // fails and backup answers gives OK with backupUrl; both failing gives code 23 with the
        // url error message, which LoginManager passes to the login callback as 23.
        checkUrlReachable("login.web.validate_main", mainUrl, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    listener.onFinished(new AlResult<>(AlResult.OK, mainUrl));
                    return;
                }

                checkUrlReachable("login.web.validate_backup", backupUrl, new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> result) {
                        if (result.success()) {
                            listener.onFinished(new AlResult<>(AlResult.OK, backupUrl));
                        } else {
                            listener.onFinished(new AlResult<String>(23,
                                    false,
                                    Res.string("m4399_ope_account_url_error")));
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs in with a name and password at the login page's endpoint, then trades its one-time
     * code for the user like the page does.
     */
    void signIn(String account, String password, final AlListener<OauthModel> listener) {
        final Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("username", account);
        params.put("password", password);
        params.put("format", "json");
        Request.post().api(SIGN_IN_URL).body(params).loggable(logger)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        if (result.success() && result.code() == 200) {
                            exchangeCode(result.data().json().optString("code"), "", "4399", listener);
                        } else {
                            listener.onFinished(new AlResult<OauthModel>(result.code(), false, result.message()));
                        }
                    }
                });
    }

    // Trades a login page's or the game box's one-time code for the user.
    void exchangeCode(String code, String uid, String type, AlListener<OauthModel> listener) {
        final Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("code", code);
        params.put("uid", uid);
        params.put("source", type);
        Request.post().api(OAUTH_URL).loggable(logger).body(params).execute(OauthModel.class, listener);
    }
}
