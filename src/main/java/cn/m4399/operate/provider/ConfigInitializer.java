/*
 * Fetches the provider configuration in three server steps on a background executor and reports
 * the outcome on the main thread. When a step fails, it asks the player what to do through a
 * dialog. start creates a ConfigFetcher, and fetchConfig hands it a callback that either stores
 * the config and passes it on, or shows a retry dialog for network errors and a quit dialog for
 * other errors. Each finished step stays inside the fetcher, so a retry through fetchConfig
 * resumes at the first step that did not succeed. The static init is a separate path that forwards
 * the InitCenter result as a code and a message.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.NetworkErrorDialog;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public class ConfigInitializer {
    /**
     * Null until a fetch succeeds; SdkProvider.getConfig2 returns this field, so readers see null
     * before then.
     */
    ProviderConfig config;
    /**
     * Replaced on every start call, which drops the step results cached by an earlier fetcher;
     * retries reuse the current one.
     */
    ConfigFetcher fetcher;

    /**
     * The init that reports back: runs {@link InitCenter} and hands its result to the optional
     * listener as code and message.
     */
    public static void init(Activity activity, OperateConfig config, final OpeResultListener listener) {
        InitCenter.init(activity, config, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                // The listener may be null, in which case the result is dropped.
                if (listener != null) {
                    listener.onResult(result.code(), result.message());
                }
            }
        });
    }

    public void start(final Activity activity, final AlListener<ProviderConfig> listener) {
        // A fresh fetcher means every step runs again from the init request; RetryListener calls
        // fetchConfig instead, so it keeps the cached steps.
        fetcher = new ConfigFetcher();
        fetchConfig(activity, listener);
    }

    /**
     * The callback arrives on the main thread because ConfigFetcher posts it through a main-looper
     * Handler, which is what lets the dialogs below be shown from it.
     */
    final void fetchConfig(final Activity activity, final AlListener<ProviderConfig> listener) {
        fetcher.fetch(new AlListener<ProviderConfig>() {
            @Override
            public void onFinished(AlResult<ProviderConfig> result) {
                // Success.
                if (result.success()) {
                    // Keep provider config.
                    config = result.data();

                    // Continue while success.
                    listener.onFinished(result);
                    return;
                }

                // Network errors get a dialog that can retry; any other failure gets a dialog
                // whose single button passes the failure on.
                if (result.isNetworkError()) {
                    showNetworkErrorDialog(activity, listener, result);
                } else {
                    showErrorDialog(activity, listener, result);
                }
            }
        });
    }

    /**
     * The dialog title is the failure message; its only button dismisses the dialog and forwards
     * the failure, rewrapped as an AlResult<ProviderConfig>, to the caller's listener.
     */
    private void showErrorDialog(Activity activity, final AlListener<ProviderConfig> listener,
                                 final AlResult<?> result) {
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .title(result.message())
                .positiveButton(Res.string("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.dismiss();
                        listener.onFinished(new AlResult<ProviderConfig>(result));
                    }
                }))
                .show();
    }

    // Retries fetching the config when the network failed.
    private class RetryListener implements DialogInterface.OnClickListener {
        private final Activity activity;
        private final AlListener<ProviderConfig> listener;

        RetryListener(Activity activity, AlListener<ProviderConfig> listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            // Runs the same fetcher again with the same listener, so an already stored init or
            // switch response is not requested again.
            fetchConfig(activity, listener);
        }
    }

    private void showNetworkErrorDialog(Activity activity, final AlListener<ProviderConfig> listener,
                                        final AlResult<?> result) {
        final AbsDialog.Builder builder = new AbsDialog.Builder();
        builder.positiveButton(Res.string("m4399_ope_retry"), new RetryListener(activity, listener));

        // In cloud mode the negative button is a cancel that reports AlResult.BAD; otherwise it is
        // a quit that reports the original network failure.
        if (OperateCenter.getInstance().getConfig().isForCloud()) {
            builder.negativeButton(Res.string("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int w) {
                    dialog.cancel();

                    // Reports the generic AlResult.BAD rather than the network error itself.
                    listener.onFinished(new AlResult<ProviderConfig>(AlResult.BAD));
                }
            });
        } else {
            builder.negativeButton(Res.string("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int w) {
                    dialogInterface.dismiss();
                    listener.onFinished(new AlResult<ProviderConfig>(result));
                }
            });
        }

        new NetworkErrorDialog(activity, builder).show();
    }

    /**
     * Runs the init, switch and conf requests in that order on one executor thread; each response
     * is kept in a field so a later run skips the steps already done.
     */
    private static class ConfigFetcher implements Runnable {

        private static final String INIT_URL =
                "https://m.api.example/openapiv2/conf-init.html";
        private static final String FUNC_SWITCH_URL =
                "https://m.api.example/openapiv2/func-switch.html";
        private static final String CONF_URL =
                "https://m.api.example/openapiv2/conf.html";

        /**
         * Bound to the main looper so listener callbacks and the applySwitches step run on the UI
         * thread, not on the executor thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        private final Request initRequest;
        private final Request switchRequest;
        private final Request confRequest;
        InitResponse initResponse;
        SwitchResponse switchResponse;
        ProviderConfig config;

        /**
         * Set by each fetch call before the task is submitted, and read later from the posted
         * runnables.
         */
        private AlListener<ProviderConfig> listener;

        ConfigFetcher() {
            // The init body is built once here from baseParamsJson, so it carries the game version
            // and channel values present when start ran, and retries resend the same body.
            initRequest = Request.post()
                    .api(INIT_URL)
                    .body("data", SdkProvider.getInstance().deviceProvider.baseParamsJson());

            switchRequest = Request.post().api(FUNC_SWITCH_URL);
            confRequest = Request.post().api(CONF_URL);
        }

        /**
         * Only called once switchResponse and config are both set; the switches are applied to
         * config on every successful report.
         */
        private void notifySuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    config.applySwitches(switchResponse.conf);

                    listener.onFinished(new AlResult<>(AlResult.OK, config));
                }
            });
        }

        private void notifyFailure(final AlResult<?> result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished(new AlResult<ProviderConfig>(result));
                }
            });
        }

        /**
         * Network errors and a null result are not reported; server-side failures of the switch
         * and conf steps are sent with the request params, status code and message.
         */
        private void logFailure(Map<String, String> params, AlResult<?> result) {
            if (result == null || result.isNetworkError()) {
                return;
            }

            new ErrorReporter()
                    .setAction("init.config")
                    .setParams(params)
                    .setStatusCode(result.code())
                    .setErrorResponse(result.message())
                    .send();
        }

        void fetch(final AlListener<ProviderConfig> listener) {
            this.listener = listener;
            // run executes on the shared executor, not on the caller's thread.
            AlContext.executor().submit(this);
        }

        @Override
        public void run() {
            DeviceProvider deviceProvider = SdkProvider.getInstance().deviceProvider;

            // Skipped once an init response is stored. Its envEncrypt flag is copied to the device
            // provider before loginParams runs, and that flag decides between the "env" and
            // "device" key.
            if (null == initResponse) {
                // Initialize config API of SDK server.
                AlResult<InitResponse> initResult = initRequest.execute(InitResponse.class);
                // Init failures go straight to the listener without logFailure.
                if (!initResult.success()) {
                    notifyFailure(initResult);
                    return;
                }

                initResponse = initResult.data();

                deviceProvider.envEncrypt = initResponse.envEncrypt;

            }

            // Built after the init step because it reads the envEncrypt value set just above.
            ChainedMap<String, String> params = deviceProvider.loginParams();

            if (null == switchResponse) {
                // Get SDK functions and configurations.
                switchRequest.body(params);

                // The body was just reset from this run's params, so each attempt sends freshly
                // built login params.
                AlResult<SwitchResponse> switchResult = switchRequest.execute(SwitchResponse.class);
                if (!switchResult.success()) {
                    logFailure(params, switchResult);
                    notifyFailure(switchResult);
                    return;
                }

                switchResponse = switchResult.data();
            }

            // A config stored by an earlier run is reused and the conf request is skipped.
            if (config != null) {
                notifySuccess();
                return;
            }

            // Get function configurations.
            confRequest.body(params);

            AlResult<ProviderConfig> settingsResult =
                    confRequest.execute(ProviderConfig.class);
            if (!settingsResult.success()) {
                logFailure(params, settingsResult);
                notifyFailure(settingsResult);
                return;
            }

            // Save the settings and apply the sdk_check part of the init response.
            config = settingsResult.data();
            // getSdkCheck gives an empty object when the init response had no sdk_check, so
            // applySdkCheck always receives a non-null value.
            config.applySdkCheck(initResponse.getSdkCheck());

            notifySuccess();
        }
    }

    /**
     * Accepted only when "code" equals 200 and "result" is not empty; parse then keeps the whole
     * response object, not just "result", for applySwitches.
     */
    static class SwitchResponse implements ResponseModel {
        JSONObject conf;

        @Override
        public boolean isSuccess(int callerStatus, JSONObject remote) {
            return new JSONLint()
                    .same(HttpURLConnection.HTTP_OK, "code")
                    .notEmpty("result")
                    .on(remote);
        }

        @Override
        public void parse(JSONObject remote) {
            // A null response becomes an empty object, so conf is non-null after parse.
            conf = null == remote ? new JSONObject() : remote;
        }
    }

    /**
     * Only a "code" of 200 is checked. An env_encrypt of 1 turns encryption on, while any other or
     * absent value leaves it off. An absent sdk_check stays null until getSdkCheck replaces it.
     */
    private static class InitResponse implements ResponseModel {
        boolean envEncrypt;
        JSONObject sdkCheck;

        JSONObject getSdkCheck() {
            return sdkCheck == null ? new JSONObject() : sdkCheck;
        }

        @Override
        public boolean isSuccess(int callerStatus, JSONObject remote) {
            return new JSONLint()
                    .same(HttpURLConnection.HTTP_OK, "code")
                    .on(remote);
        }

        @Override
        public void parse(JSONObject remote) {
            if (remote != null) {
                envEncrypt = remote.optInt("env_encrypt", 0) == 1;
                sdkCheck = remote.optJSONObject("sdk_check");
            }
        }
    }
}
