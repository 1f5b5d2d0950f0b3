/*
 * Sends anti-addiction heartbeat requests for the current user, checks and parses the server's
 * reply into a LoginInfo, and turns the result code into HeartbeatCallback calls, dialogs or
 * retries. A beat starts in startHeartbeat, and its response passes through handleNoNetwork, then
 * signature checking, then parseResponse. parseResponse feeds handleResult, which acts on the
 * server's instructions, and handleResultCode, which counts retries and raises the error dialog.
 * Instance fields carry state between beats: the server token, the user and flags of the last
 * beat, retry counters, the error code to report and any result held back while a dialog is open.
 * uidChanged must run before getUidString means anything, because the cached-duration key in
 * AntiPrefs is the last uid it recorded.
 */
package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.AccountStateChecker;
import cn.m4399.operate.AntiUtils;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.LoginInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.ResultPayload;
import cn.m4399.operate.account.AccountUtils;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.component.ActivityLifecycle;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.Response;
import cn.m4399.operate.support.security.Sign;

import java.util.Map;

import org.json.JSONObject;

public class HeartbeatManager {
    private static final String HEARTBEAT_URL = "https://apps.example/online/heartbeat";
    /**
     * Receives every UI request and state notification, and is asked whether the heartbeat has
     * been stopped before retries or dialogs.
     */
    private final HeartbeatCallback callback;
    // Heartbeat interval
    int heartbeatInterval;
    // Result code received from server
    int resultCode;

    /**
     * Set by each startHeartbeat and reused by sendHeartbeat, the offline re-run and the dialog's
     * retry action.
     */
    private UserModel user;
    boolean useToken;
    /**
     * Non-null while registered, which keeps registerLifecycle from adding a second set of
     * callbacks.
     */
    private ActivityLifecycle lifecycleCallback;
    /**
     * Empty until a response carries one; cleared on code 402, on a uid change and by reset. Its
     * emptiness also picks the branch in handleResultData and decides whether the cached duration
     * is uploaded.
     */
    private String token = "";
    /**
     * Stays -1 until uidChanged sees a numeric uid, so the AntiPrefs key is "-1" before that.
     */
    private long lastUid = -1;
    private String lastActivityName = "";
    /**
     * retryCount counts failed rounds up to the policy maximum and returns to 0 on any success
     * code; networkRetries counts consecutive responses that arrive while offline.
     */
    private int retryCount, networkRetries;
    /**
     * Reported by showErrorDialog; errorDetail is only sent for the signature error code.
     */
    private String errorCode, errorDetail;
    // The mark that the dialog is showing.
    boolean dialogShowing;
    // The mark that the dialog had been shown just now.
    boolean dialogShown;
    private DelayedDismissDialog dialog;
    /**
     * Held while a callback dialog is open and handed to applyResult by completePending.
     */
    private ResultPayload pendingResult;
    /**
     * Lets the non-forced part of code 202 run only once until reset.
     */
    private boolean hasRetried;

    HeartbeatManager(HeartbeatCallback callback) {
        // Falls back to 75 when the provider config has no heartbeat section; handleResult may
        // replace the value later with the server's interval.
        this.heartbeatInterval = getProvider().getConfig2().heartbeat == null ? 75
                : getProvider().getConfig2().heartbeat.interval;
        this.callback = callback;
    }

    /**
     * Uploads a locally cached duration. It is called from handleResult before the new token is
     * stored, so the request carries the still-empty token.
     */
    private void sendHeartbeat(int time) {
        OperateConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) return;

        Request.get()
                .api(HEARTBEAT_URL)
                .params("token", token)
                .params("gid", config.getGameKey())
                .params("uid", user.uid)
                .params("duration", time + "")
                .params("version", "2")
                .params("sdk_version", SdkProvider.sdkVersion())
                .params("ptid", getProvider().getConfig2().heartbeat.ptid)
                .params("access_token", user.accessToken)
                .execute(LoginInfo.class, new AlListener<LoginInfo>() {
                    @Override
                    public void onFinished(AlResult<LoginInfo> result) {
                        // Clear cached time because whether success to upload this time or fail
                        // all the same.
                        AntiPrefs.putTime(getUidString(), 0);
                    }
                });
    }

    /**
     * When any dialog field is present, a result is present and no token is held yet, only the
     * first present one is shown (notice, popup, tip, verify, else logout), and the result is kept
     * pending. Otherwise every present dialog is shown, and the result is either kept pending or
     * shown at once. Example: with a token held and both notice and tip set, both are shown and
     * the result waits for completePending.
     */
    private void handleResultData(LoginInfo info) {
        if ((info.notice != null || info.popup != null || info.tip != null
                || info.logout != null || info.verify != null)
                && info.result != null && token.isEmpty()) {
            pendingResult = info.result;
            if (info.notice != null) {
                dialogShown = true;
                callback.showNotice(info.notice, info.meta);
            } else if (info.popup != null) {
                dialogShown = true;
                callback.showPopup(info.popup, info.meta);
            } else if (info.tip != null) {
                dialogShown = true;
                callback.showTip(info.tip, info.meta);
            } else if (info.verify != null) {
                dialogShown = true;
                callback.showVerify(info.verify, info.meta);
            } else {
                callback.showLogout(info.logout, info.meta);
            }
            if (info.logout == null) {
                finishHeartbeat();
            }
        } else {
            if (info.notice != null) {
                dialogShown = true;
                callback.showNotice(info.notice, info.meta);
            }
            if (info.popup != null) {
                dialogShown = true;
                callback.showPopup(info.popup, info.meta);
            }
            if (info.tip != null) {
                dialogShown = true;
                callback.showTip(info.tip, info.meta);
            }
            if (info.verify != null) {
                dialogShown = true;
                callback.showVerify(info.verify, info.meta);
            }
            if (info.verifyInfo != null) {
                callback.showVerifyInfo(info.verifyInfo, info.meta);
            }
            if (info.logout == null) {
                finishHeartbeat();
            } else {
                callback.showLogout(info.logout, info.meta);
            }
            // dialogShown is a field, so a dialog still open from an earlier beat also defers this
            // result.
            if (dialogShown) {
                // Keep the result until the dialog is closed.
                pendingResult = info.result;
            } else if (info.result != null) {
                callback.showResult(info.result, info.meta);
            }
        }
    }

    /**
     * Synchronized so overlapping triggers (lifecycle restart, offline re-run, dialog retry) set
     * the shared user and flags one at a time. useToken sends the stored token, otherwise an empty
     * one. silent decides whether internal handling runs before or after the listener.
     * detectNetwork reaches scheduleRetry, where it forces the error dialog on the first failure.
     */
    private synchronized void startHeartbeat(final UserModel user,
                                             final boolean useToken,
                                             final boolean silent,
                                             final boolean detectNetwork,
                                             final AlListener<LoginInfo> listener) {
        final OperateConfig config = OperateCenter.getInstance().getConfig();
        // Without an operate config no request is made, and the failure goes through the same
        // retry path as a bad response.
        if (config == null) {
            errorCode = "fcm.error.config";
            retryWhenOnline(detectNetwork, silent, Res.string("m4399_ope_request_error"), listener);
            return;
        }
        // Resume the heartbeat when the game activity comes back to the front.
        registerLifecycle(listener);
        callback.onStart(silent);
        // Stored so that retries triggered later reuse the same user and token choice.
        this.user = user;
        this.useToken = useToken;
        Request.get()
                .api(HEARTBEAT_URL)
                .params("token", useToken ? this.token : "")
                .params("gid", config.getGameKey())
                .params("uid", user.uid)
                .params("duration", callback.duration() + "")
                .params("version", "2")
                .params("sdk_version", SdkProvider.sdkVersion())
                .params("ptid", getProvider().getConfig2().heartbeat.ptid)
                .params("rich_text_tip", "1")
                .params("device_model", SdkProvider.getInstance().getModel())
                .params("access_token", user.accessToken)
                .execute(new AlListener<Response>() {
                    @Override
                    public void onFinished(AlResult<Response> result) {
                        // While offline, handleNoNetwork takes over entirely and this response is
                        // ignored.
                        if (handleNoNetwork(silent, listener)) return;
                        Response resp = result.data();
                        if (resp != null) {
                            JSONObject json = resp.json();
                            if (json != null) {
                                String sign = json.optString("sign");
                                // A non-empty sign field selects verification; a missing one is
                                // accepted only when the config does not require signing.
                                if (!TextUtils.isEmpty(sign)) {
                                    verifySignedResponse(resp, json, detectNetwork, silent, sign, result, listener);
                                } else {
                                    handleUnsignedResponse(json, detectNetwork, silent, result, listener);
                                }
                                return;
                            }
                        }
                        // Reached when there is no response or its body is not JSON.
                        errorCode = "fcm.error.retry.times";
                        retryWhenOnline(detectNetwork,
                                silent,
                                Res.string("m4399_ope_anti_result_failure"),
                                listener);

                    }
                });
    }

    /**
     * Registers once and restarts the beat with the token and silently when the provider's
     * activity is started again. The listener passed to the first registration is reused by every
     * such restart.
     */
    private void registerLifecycle(final AlListener<LoginInfo> listener) {
        if (lifecycleCallback != null) return;
        getProvider().getActivity()
                .getApplication()
                .registerActivityLifecycleCallbacks(lifecycleCallback = new ActivityLifecycle() {
                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                        super.onActivityDestroyed(activity);
                        // Matching is by class name, so destroying any instance of the game
                        // activity's class unregisters.
                        if (activity.getClass().getName()
                                .equals(getProvider().getActivity().getClass().getName())) {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
                            // The next beat registers again, for the activity that comes next.
                            lifecycleCallback = null;
                        }
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                        super.onActivityPaused(activity);
                        lastActivityName = activity.getClass().getName();
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                        super.onActivityStarted(activity);
                        String name = activity.getClass().getName();
                        // Returning from another activity of the app pauses that one first, so
                        // lastActivityName no longer matches and no beat is sent. Going to the
                        // background and back leaves the game activity as the last paused one, so
                        // a beat is sent if the user is valid.
                        if (name.equals(getProvider().getActivity().getClass().getName())
                                && name.equals(lastActivityName)
                                && getProvider().getUserOrEmpty().isValid()) {
                            heartbeatForUserWithFlags(getProvider().getUserOrEmpty(),
                                    true, true, listener);
                        }
                    }
                });
    }

    /**
     * Stores a new token, adopts a changed interval, acts on the body's code and then clears the
     * cached duration. The 201 and 203 cases return early on missing data and skip that clearing.
     */
    private void handleResult(AlResult<LoginInfo> result) {
        LoginInfo data = result.data();
        if (data != null && !TextUtils.isEmpty(data.token)) {
            // Upload duration that is cached in local. `token` is useless first time.
            int time = AntiPrefs.readTime(getUidString());
            // The cached duration is uploaded only when the first token arrives, because the token
            // is stored after this check.
            if (TextUtils.isEmpty(this.token) && time > 0) {
                sendHeartbeat(time);
            }
            this.token = data.token;
        }

        // The callback is notified before the field changes, so it and the log still see the old
        // interval.
        if (data != null && data.interval > 0 && data.interval != heartbeatInterval) {
            Logs.logger.d("interval update ={0}", heartbeatInterval);
            callback.onIntervalChanged();
            this.heartbeatInterval = data.interval;
        }

        switch (result.code()) {
            case 200:
                finishHeartbeat();
                break;
            case 100:
                finishHeartbeat();
                getProvider().getAntiAddiction().suspend();
                break;
            case 401:
                new ConfirmDialog(getProvider().getActivity(),
                        new AbsDialog.Builder()
                                .title(Res.string("m4399_ope_warning"))
                                .positiveButton(Res.string("m4399_ope_quit_game"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                App.forceQuit(getProvider().getActivity());
                                            }
                                        }),
                        Res.string("m4399_ope_anti_params_error")).show();
                getProvider().getAntiAddiction().terminate();
                break;
            // Only the token is dropped, so the next beat requests without one; finishHeartbeat is
            // not called here.
            case 402:
                token = "";
                break;
            case 201:
                if (data == null) {
                    finishHeartbeat();
                    return;
                }
                handleResultData(data);
                break;
            case 202: {
                if (data == null) {
                    finishHeartbeat();
                    break;
                }
                // A must-read notice is shown on every 202, ahead of and regardless of hasRetried.
                if (data.notice != null && data.notice.mustRead) {
                    callback.onForcedNotice();
                    callback.showNotice(data.notice, data.meta);
                    dialogShown = true;
                    finishHeartbeat();
                    break;
                }

                // Handle this only once.
                if (!hasRetried) {
                    if (data.secondNotice != null && data.noticeAction != null) {
                        callback.showNoticeWithAction(data.secondNotice, data.meta, data.noticeAction, data.noticeData);
                    }
                    handleResultData(data);
                    hasRetried = true;
                }
                break;
            }
            case 203:
                if (data == null) {
                    finishHeartbeat();
                    return;
                }
                handleResultData(data);
                callback.onLimitReached();
                break;
        }
        AntiPrefs.putTime(getUidString(), 0);
    }

    /**
     * Strips CR, LF and tab from the raw body, cuts out the sign field with its comma and quotes,
     * and compares the MD5 of the remainder plus the configured secret with the sign. Example:
     * {"code":200,"sign":"abc"} yields the cut ,"sign":"abc" and hashes {"code":200} plus the
     * secret. {"sign":"abc","code":200} cuts "sign":"abc", and leaves the same text.
     */
    private void verifySignedResponse(Response resp, JSONObject result, boolean detectNetwork, boolean silent, String sign,
                                      AlResult<Response> origin, AlListener<LoginInfo> listener) {
        String content = resp.content()
                .replace("\r", "")
                .replaceAll("\n", "")
                .replaceAll("\t", "");
        String toSignJson = !content.startsWith("{\"sign") ?
                content.substring(content.indexOf(",\"sign"), content.indexOf(sign + "\"") + (sign + "\"").length())
                : content.substring(1, content.indexOf(",") + 1);
        // Verify sign
        if (sign.equals(
                Sign.md5(content.replace(toSignJson, "") + getProvider().getConfig2().heartbeat.secret))) {
            // The success flag comes from the transport result, and the already parsed JSON is
            // reused.
            parseResponse(origin.success(), silent, result, listener);
        } else {
            errorCode = "fcm.error.sign";
            errorDetail = "sign is:" + sign +
                    ";signJson is:" + (content.replace(toSignJson, ""));
            retryWhenOnline(detectNetwork, silent, Res.string("m4399_ope_anti_result_failure"), listener);
        }
    }

    private void handleUnsignedResponse(JSONObject json, boolean detectNetwork, boolean silent,
                                        AlResult<Response> result, AlListener<LoginInfo> listener) {
        if (getProvider().getConfig2().heartbeat.signRequired) {
            errorCode = "fcm.error.sign";
            errorDetail = "sign is empty";
            retryWhenOnline(detectNetwork, silent, Res.string("m4399_ope_anti_result_failure"), listener);
        } else {
            // If not need sign, just proceed
            parseResponse(result.success(), silent, json, listener);
        }
    }

    /**
     * When the account check reports true, the listener gets success with an empty LoginInfo and
     * no retry is counted. Otherwise a failure with code 3 goes to handleResultCode, which treats
     * it as a retry. silent puts that handling before the listener, non-silent after it.
     */
    private void retryWhenOnline(final boolean detectNetwork, final boolean silent, final int message,
                                 final AlListener<LoginInfo> listener) {
        AccountStateChecker.check(!getProvider().getConfig2().antiPolicy.enabled,
                new AlListener<Boolean>() {
                    @Override
                    public void onFinished(AlResult<Boolean> data) {
                        if (data.data()) {
                            if (listener != null) {
                                listener.onFinished(new AlResult<>(200, true, "success", new LoginInfo()));
                            }
                            return;
                        }
                        AlResult<LoginInfo> result = new AlResult<>(3, false, message);
                        if (silent) {
                            handleResultCode(detectNetwork, true, result.code(), listener);
                            if (listener != null) {
                                listener.onFinished(result);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFinished(result);
                            }
                            handleResultCode(detectNetwork, false, result.code(), listener);
                        }
                    }
                });
    }

    /**
     * With maxRetries 3 and detectNetwork false, failures one and two return quietly and the third
     * shows the dialog. The count then stays at 3, so every later failure shows it again until a
     * success code resets it. An empty button array shows nothing; a null array shows the dialog
     * with no labels.
     */
    private void scheduleRetry(final boolean detectNetWork,
                               final boolean silent,
                               final AlListener<LoginInfo> listener) {
        if (callback.isStopped()) return;
        ProviderConfig.AntiPolicy policy = getProvider().getConfig2().antiPolicy;
        // A disabled policy hands over to AccountUtils and neither counts nor shows anything.
        if (!policy.enabled) {
            AccountUtils.onAntiDisabled();
            return;
        }

        if (retryCount < getProvider().getConfig2().antiPolicy.maxRetries) {
            retryCount++;
        }

        if (!detectNetWork && retryCount != policy.maxRetries) {
            return;
        }

        String leftBtn = null;
        String rightBtn = null;

        // The key of action.
        String leftBtnAction = null;
        String rightBtnAction = null;

        // The left button was before right one.
        if (policy.buttons != null && policy.buttons.length > 1) {
            ProviderConfig.AntiPolicy.DialogButton left = policy.buttons[0];
            ProviderConfig.AntiPolicy.DialogButton right = policy.buttons[1];
            if (left != null) {
                leftBtn = left.text;
                leftBtnAction = left.action;
            }
            if (right != null) {
                rightBtn = right.text;
                rightBtnAction = right.action;
            }
        } else if (policy.buttons != null && policy.buttons.length > 0) {
            ProviderConfig.AntiPolicy.DialogButton left = policy.buttons[0];
            if (left != null) {
                leftBtn = left.text;
                leftBtnAction = left.action;
            }
        } else if (policy.buttons != null) {
            return;
        }
        showErrorDialog(detectNetWork, silent, leftBtn, rightBtn, leftBtnAction, rightBtnAction, listener);
    }

    /**
     * Actions other than the three listed are ignored. retry restarts the beat with the stored
     * user and token choice only if AntiUtils.beforeRetry reports success.
     */
    private void handleDialogAction(final boolean detectNetWork, final boolean silent,
                                    String action, DialogInterface dlg,
                                    final AlListener<LoginInfo> listener) {
        switch (action) {
            case "kill_process":
                getProvider().getAntiAddiction().terminate();
                App.forceQuit(getProvider().getActivity());
                break;
            case "exit_popup":
                dlg.dismiss();
                break;
            case "retry":
                AntiUtils.beforeRetry(new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> result) {
                        if (result.success()) {
                            startHeartbeat(user, useToken, silent, detectNetWork, listener);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds the policy dialog with up to two actions and, when an error code is set, reports it.
     * detectNetwork overrides the reported action with the login code, and a null errorCode, as
     * after repeated offline responses, sends no report.
     */
    private void showErrorDialog(final boolean detectNetwork, final boolean silent, String leftBtn, String rightBtn,
                                 final String leftBtnAction, final String rightBtnAction,
                                 final AlListener<LoginInfo> listener) {
        if (callback.isStopped()) return;
        ProviderConfig.AntiPolicy policy = getProvider().getConfig2().antiPolicy;
        AntiUtils.beforeDialog();
        dialog = new DelayedDismissDialog(getProvider().getActivity(),
                new AbsDialog.Builder()
                        .title(policy.title)
                        .negativeButton(leftBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleDialogAction(detectNetwork, silent, leftBtnAction, dialog, listener);
                            }
                        })
                        .positiveButton(rightBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleDialogAction(detectNetwork, silent, rightBtnAction, dialog, listener);
                            }
                        }), policy.message);

        // dialogShowing becomes true only once the dialog is actually on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialogShowing = true;
            }
        });
        dialog.show();

        ErrorReporter errorReporter = new ErrorReporter();
        if (this.errorCode != null) {
            // Identify the ui of dialog is calling from at which code
            errorReporter.setAction(detectNetwork ? "fcm.error.login" : this.errorCode);
            if (errorCode.equals("fcm.error.sign")) {
                errorReporter.putField("signDescription", errorDetail);
            }
            errorReporter.send();
        }
    }

    private SdkProvider getProvider() {
        return SdkProvider.getInstance();
    }

    /**
     * Resume the heartbeat for the current user.
     */
    void resumeHeartbeat() {
        // Uses the stored token, runs non-silently, never forces the first-failure dialog and
        // passes no listener.
        startHeartbeat(getProvider().getUserOrEmpty(), true, false, false, null);
    }

    /**
     * Start the heartbeat for the specified user.
     *
     * @param user     user model
     * @param listener listener for the result when heartbeat got the result
     */
    void heartbeatForUser(final UserModel user, AlListener<LoginInfo> listener) {
        // Starts without a token and silently; detectNetwork makes the first failure show the
        // error dialog.
        startHeartbeat(user, false, true, true, listener);
    }

    void heartbeatForUserWithFlags(UserModel user, boolean useToken,
                                   boolean silent, AlListener<LoginInfo> listener) {
        startHeartbeat(user, useToken, silent, false, listener);
    }

    /**
     * Clears dialogShown and hands any held result, with the dialog's action data, to the callback
     * exactly once.
     */
    void completePending(Map<String, Object> action) {
        dialogShown = false;
        if (pendingResult != null) {
            callback.applyResult(pendingResult, action);
        }
        pendingResult = null;
    }

    /**
     * The dismissal itself runs 800 ms later through DelayedDismissDialog, but the flag is cleared
     * at once.
     */
    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialogShowing = false;
        }
    }

    /**
     * Leaves retry counters, the interval and the lifecycle registration as they are.
     */
    void reset() {
        token = "";
        lastUid = -1;
        dialogShown = false;
        pendingResult = null;
        hasRetried = false;
    }

    String getUidString() {
        return String.valueOf(lastUid);
    }

    // Reset token when uid is changed
    boolean uidChanged() {
        // The uid must be empty or a decimal number, since Long.parseLong throws on anything else.
        String uid = getProvider().getUserOrEmpty().uid;
        Logs.logger.d("old uid={0},new uid={1}", lastUid, uid);
        // An empty uid leaves lastUid as it is and counts as no change.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        long realUid = Long.parseLong(uid);
        if (lastUid != realUid) {
            lastUid = realUid;
            token = "";
            return true;
        }
        return false;
    }

    /**
     * Dismisses any open error dialog first. Codes 100 and 200 to 203 reset retryCount; any other
     * code, including the local failure code 3, goes to scheduleRetry.
     */
    private void handleResultCode(boolean isLogin, boolean silent, int code, AlListener<LoginInfo> listener) {
        if (dialog != null) {
            dialog.dismiss();
            dialogShowing = false;
        }
        switch (code) {
            case 100:
            case 200:
            case 201:
            case 202:
            case 203:
                retryCount = 0;
                return;
        }
        scheduleRetry(isLogin, silent, listener);
    }

    private void finishHeartbeat() {
        callback.onHeartbeatDone();
    }

    /**
     * A missing code defaults to 3 and a missing message to "success". Without a result object
     * only the account check decides the listener's outcome, and neither handleResult nor
     * handleResultCode runs. With one, the parsed info is wrapped with the body's code and the
     * transport's success flag.
     */
    private void parseResponse(boolean success,
                               boolean silent,
                               JSONObject data,
                               final AlListener<LoginInfo> listener) {
        final LoginInfo info = new LoginInfo();
        final JSONObject result = data.optJSONObject("result");
        final String message = data.optString("message", "success");
        final int code = data.optInt("code", 3);
        resultCode = code;
        if (result == null) {
            AccountStateChecker.check(!getProvider().getConfig2().antiPolicy.enabled,
                    new AlListener<Boolean>() {
                        @Override
                        public void onFinished(AlResult<Boolean> data) {
                            AlResult<LoginInfo> result;
                            if (data.data()) {
                                result = new AlResult<>(200, true, message, info);
                            } else {
                                result = new AlResult<>(code, false, message);
                            }
                            if (listener != null) {
                                listener.onFinished(result);
                            }
                        }
                    });
        } else {
            info.parse(result);
            AlResult<LoginInfo> infoResult = new AlResult<>(new AlResult(code, success, message), info);
            if (silent) {
                handleResult(infoResult);
                handleResultCode(false, true, code, listener);
                if (listener != null) {
                    listener.onFinished(infoResult);
                }
            } else {
                if (listener != null) {
                    listener.onFinished(infoResult);
                }
                handleResult(infoResult);
                handleResultCode(false, false, code, listener);
            }
        }
    }

    /**
     * Returns false when online, when no network retries are configured or when the account check
     * is skipped, resetting the counter each time. Example with a maximum of 2: the first and
     * second offline responses re-run the beat after retryDelay seconds, and the third reports
     * failure through retryWhenOnline.
     */
    private boolean handleNoNetwork(boolean silent, AlListener<LoginInfo> listener) {
        if (!Device.noAvailableNetwork() || getProvider().getConfig2().heartbeat.maxNetworkRetries <= 0
                || AccountStateChecker.isSkipped()) {
            networkRetries = 0;
            return false;
        }

        if (++networkRetries > getProvider().getConfig2().heartbeat.maxNetworkRetries) {
            // Clearing the code keeps showErrorDialog from sending a report for this case.
            errorCode = null;
            retryWhenOnline(true, silent, Res.string("m4399_ope_request_error"), listener);
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so this callback must
            // run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startHeartbeat(user, useToken, silent, false, listener);
                }
            }, getProvider().getConfig2().heartbeat.retryDelay * 1000L);
        }
        return true;
    }

    /**
     * Every dismiss, whether from a button, dismissDialog or handleResultCode, closes the dialog
     * 800 ms late while the caller carries on immediately.
     */
    private static class DelayedDismissDialog extends ConfirmDialog {
        public DelayedDismissDialog(@NonNull Activity activity, AbsDialog.Builder builder, CharSequence message) {
            super(activity, builder, message);
        }

        @Override
        public void dismiss() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DelayedDismissDialog.super.dismiss();
                }
            }, 800);
        }
    }
}
