/*
 * Runs a server-side activation check and decides whether the caller may go on. start() posts the
 * check behind a loading indicator, and handleActivation picks one of three outcomes: finish at
 * once, show a confirm dialog that sends the user to get the game box, or show an intercept dialog
 * giving the refusal. The two dialogs live in fields so only one of each is visible at a time.
 * cancel() dismisses them and sets a flag that silences later dialogs and listener callbacks. The
 * success path fires a silent "activated" request before the listener gets OK.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.account.AccountCenter;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.component.ActivityLifecycle;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks whether the game may be activated and guides the user to the game box when needed.
 */
public class FastTaskHandler implements CdkHandler {
    /**
     * Alternate package accepted by isGameBoxReady only when the activation config sets
     * allowAlternateBox.
     */
    private final static String gameBoxPackage = "com.xmcy.hykb";
    private final Activity activity;
    private AlListener<Void> listener;
    private AbsDialog confirmDialog;
    private AbsDialog interceptDialog;
    /**
     * Set only by cancel() and never cleared. Once true, notifyFinished, showConfirm and
     * showIntercept do nothing, so a cancelled handler stays silent even if start() is called
     * again.
     */
    private boolean cancelled;

    FastTaskHandler(@NonNull Activity activity, @NonNull AlListener<Void> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Outcomes: allowed with no check needed, or with the box ready, completes. Allowed with a
     * check needed and no box shows the confirm dialog. Not allowed always shows the intercept
     * dialog, whatever needCheck says.
     */
    private void handleActivation(@NonNull ActivationResponse checkResult) {
        if (checkResult.isAllowed()) {
            // Asks to install the game box when it is required but missing.
            if (checkResult.isNeedCheck() && !isGameBoxReady()) {
                showConfirm();
            } else {
                completeActivation();
            }
        } else {
            // Not allowed: show the reason.
            showIntercept(checkResult);
        }
    }

    /**
     * Sends OK or BAD to whichever listener is current. Open dialogs are dismissed only on
     * success. On failure the caller handles its own dialog; the close button, for example,
     * dismisses before calling this.
     */
    private void notifyFinished(boolean continuable) {
        if (!cancelled) {
            listener.onFinished(continuable ? AlResult.OK : AlResult.BAD);
            if (confirmDialog != null && confirmDialog.isShowing() && continuable) {
                confirmDialog.dismiss();
            }
            if (interceptDialog != null && interceptDialog.isShowing() && continuable) {
                interceptDialog.dismiss();
            }
        }
    }

    /**
     * The activated request runs without waiting: its result is discarded, so the listener hears
     * OK before, or regardless of, the server's answer.
     */
    private void completeActivation() {
        requestActivated();
        notifyFinished(true);
    }

    // Shows why activation is refused; checks again when the countdown ends.
    private void showInterceptDialog(@NonNull ActivationResponse response) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .layout(Res.layout("m4399_ea_activation_intercept_dialog"))
                .width(Res.dimen("m4399_dialog_width_304"))
                .cancelable(false);

        // If a recheck is refused again while this dialog is still up, the visible dialog is kept
        // with its first content, and no new countdown is posted.
        if (interceptDialog != null && interceptDialog.isShowing()) return;
        interceptDialog = new AbsDialog(activity, builder) {
            // Does not dismiss anything: it restarts the whole check through start() while the
            // dialog stays visible. If that check passes, notifyFinished(true) closes the dialog.
            private final Runnable dismissTask = new Runnable() {
                @Override
                public void run() {
                    FastTaskHandler.this.start();
                }
            };

            @Override
            protected void initData() {
            }

            @Override
            protected void initView() {
                TextView tv = findViewById(Res.id("m4399_ope_id_tv_message"));
                tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                tv.setText(response.getContent());

                setViewText(Res.id("m4399_ope_id_btn_ok"), response.getButtonName());

                setViewClickListener(Res.id("m4399_ope_id_ib_close"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports code 606 to the account center, then closes and ends the flow
                        // with BAD.
                        AccountCenter.reportResult(activity, 606, "");
                        dismiss();
                        notifyFinished(false);
                    }
                });

                // Runs the button's enter action, if there is one.
                setViewClickListener(Res.id("m4399_ope_id_btn_ok"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject enterParams = response.getEnterParams();
                        // Without enter params the button does nothing and the dialog stays open.
                        if (enterParams == null) return;
                        ActionHandler.ActionModel model = new ActionHandler.ActionModel();
                        model.parse(enterParams);
                        ActionHandler.launch(activity, model);
                    }
                });

                final Long countdown = response.getCountdown();
                // A countdown is scheduled only when the reply carried one; with none, the dialog
                // waits for the close button.
                if (countdown != null) {
                    HandlerUtil.postDelayed(dismissTask, countdown);
                }
            }

            @Override
            public void dismiss() {
                // Removing the pending task here keeps a dialog closed by the close button or by
                // cancel() from starting another check later.
                super.dismiss();
                HandlerUtil.cancel(dismissTask);
            }

            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                // Touches go to the floating button controller first, then on to normal dialog
                // handling.
                SdkProvider.getInstance().getFabController().onTouch(event);
                return super.onTouchEvent(event);
            }

        };
        interceptDialog.show();
    }

    /**
     * Shares its body with requestActivated, the provider params plus the user's state. This one
     * shows a loading indicator and reports back through the given listener.
     */
    private void requestCheck(@NonNull AlListener<ActivationResponse> listener) {
        CheckTask.withLoading(
                activity,
                new Loader<ActivationResponse>() {
                    @Override
                    public void load(@NonNull AlListener<ActivationResponse> listener) {
                        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
                        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
                        Request.post()
                                .api("https://m.api.example/openapiv2/dujia-check.html")
                                .body(params)
                                .execute(ActivationResponse.class, listener);
                    }
                },
                listener
        ).execute();
    }

    private void showConfirmDialog() {
        final ProviderConfig.ActivationConfig activationConfig = SdkProvider.getInstance()
                .getConfig2().activation;
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(activationConfig.title)
                .width(Res.dimen("m4399_ope_dialog_width_304"))
                .theme(Res.style("m4399.Theme.Dialog.Base"))
                .cancelable(false)
                .positiveButton(activationConfig.buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the game box with a download guide. It neither dismisses the
                        // dialog nor finishes the flow; completion comes from the lifecycle
                        // callback below.
                        new GameBoxLauncher()
                                .from(Res.string("m4399_ope_game_box_from_activation"))
                                .toHome()
                                .guideDownload(true)
                                .launch(activity);
                    }
                });

        if (confirmDialog != null && confirmDialog.isShowing()) return;
        // The dialog is not cancelable, so the flow stays pending until the box is ready or
        // cancel() runs.
        confirmDialog = new ConfirmDialog(activity, builder) {
            @Override
            protected void initView() {
                // Completes activation once the user comes back with the game box ready.
                activity.getApplication()
                        .registerActivityLifecycleCallbacks(new ActivityLifecycle() {
                            @Override
                            public void onActivityResumed(@NonNull Activity act) {
                                // Checks on every resume of this same activity, so returning from
                                // an install finishes activation. The callback removes itself
                                // after completing, or when the activity is destroyed.
                                if (activity == act && isGameBoxReady()) {
                                    completeActivation();
                                    dismiss();
                                    activity.getApplication()
                                            .unregisterActivityLifecycleCallbacks(this);
                                }
                            }

                            @Override
                            public void onActivityDestroyed(@NonNull Activity act) {
                                if (activity == act) {
                                    activity.getApplication()
                                            .unregisterActivityLifecycleCallbacks(this);
                                }
                            }
                        });
            }
        };
        confirmDialog.show();
    }

    private void showIntercept(@NonNull ActivationResponse checkResult) {
        if (!cancelled) showInterceptDialog(checkResult);
    }

    private void requestActivated() {
        CheckTask.silent(activity,
                new Loader<JSONModel>() {
                    @Override
                    public void load(@NonNull AlListener<JSONModel> listener) {
                        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
                        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
                        Request.post()
                                .api("https://m.api.example/openapiv2/dujia-activated.html")
                                .body(params)
                                .execute(JSONModel.class, listener);
                    }
                },
                new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                    }
                }
        ).execute();
    }

    private void showConfirm() {
        if (!cancelled) showConfirmDialog();
    }

    private boolean isGameBoxReady() {
        // Example: primary box missing, allowAlternateBox true and the alternate package installed
        // gives true. With allowAlternateBox false, only the primary check counts.
        return AlChecker.isGameBoxInstalled() || (
                SdkProvider.getInstance().getConfig2().activation.allowAlternateBox
                        && AlChecker.isAppInstalled(gameBoxPackage));
    }

    @Override
    public void start() {
        requestCheck(new AlListener<ActivationResponse>() {
            @Override
            public void onFinished(AlResult<ActivationResponse> result) {
                handleActivation(result.data());
            }
        });
    }

    @Override
    public void setListener(AlListener<Void> listener) {
        // A replaced listener receives later results, including those coming from dialogs already
        // on screen.
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Dismissing the intercept dialog also cancels its pending countdown. Both fields are
        // nulled so a later show call would build new dialogs, though the flag set below prevents
        // that.
        if (null != interceptDialog) {
            interceptDialog.dismiss();
            interceptDialog = null;
        }
        if (null != confirmDialog) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        cancelled = true;
    }

    /**
     * Reply of the check request. Fields are filled only by parse(); getters return them
     * unchanged.
     */
    private static class ActivationResponse implements ResponseModel {
        // Whether activation is allowed.
        private boolean allowed;
        // Whether the game box has to be present when allowed.
        private boolean needCheck;
        // Message shown when activation is refused.
        private String content;
        @Nullable
        private String buttonName;
        @Nullable
        private String buttonFunc;
        @Nullable
        private JSONObject enterParams;
        /**
         * Null when the reply has no "countdown" key. Otherwise it is the delay passed to
         * HandlerUtil before the check is run again.
         */
        @Nullable
        private Long countdown;

        @Nullable
        public JSONObject getEnterParams() {
            return enterParams;
        }

        @Nullable
        public String getButtonFunc() {
            return buttonFunc;
        }

        @Nullable
        public String getButtonName() {
            return buttonName;
        }

        @Nullable
        public String getContent() {
            return content;
        }

        @Nullable
        public Long getCountdown() {
            return countdown;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public boolean isNeedCheck() {
            return needCheck;
        }

        @Override
        public boolean isSuccess(int state, JSONObject json) {
            // Success is decided only by the JSON "code" being 200; the state argument is ignored.
            return new JSONLint().same(200, "code").on(json);
        }

        @Override
        public void parse(JSONObject json) {
            // Missing keys default to false, so a reply without "allow" is treated as a refusal.
            allowed = json.optBoolean("allow", false);
            needCheck = json.optBoolean("need_check", false);

            // Alert message.
            Object config = json.opt("config");
            if (config instanceof JSONObject) {
                JSONObject object = (JSONObject) config;
                JSONArray buttons = object.optJSONArray("buttons");
                if (null != buttons) {
                    // Only the first button is read; any further entries in the array are ignored.
                    JSONObject button = buttons.optJSONObject(0);
                    if (null != button) {
                        // optString gives an empty string rather than null for a missing key, so
                        // once a button object exists these are never null.
                        buttonName = button.optString("name");
                        buttonFunc = button.optString("func");
                        enterParams = button.optJSONObject("enter");
                    }
                }
                // Set only when "config" is an object; otherwise content stays null.
                content = object.optString("content");
            }
            // The has() check separates an absent countdown (null, no recheck) from zero (recheck
            // at once). optLong yields 0 for a value that is not a number.
            if (json.has("countdown")) {
                countdown = json.optLong("countdown");
            }
        }
    }

}
