/*
 * Runs the login, saved-user login and account switch flows as one process-wide instance, and
 * reports each outcome once through the caller's listener and to Observable observers. Every entry
 * point first stores the activity, login type, title and callback in shared fields. It then asks
 * OauthApi for the oauth model and picks a route: the game box app, a quick oauth step through
 * OauthTask and OauthStepListener, or a web login page opened after checking which URL answers. A
 * valid user goes through onOauthSuccess, which saves it and runs the account-state and
 * anti-addiction checks. The bind-phone and privacy steps lead to onAccountReady, which finally
 * calls notifyLoginResult, and a new flow overwrites the previous flow's callback.
 */
package cn.m4399.operate.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m4399.operate.AccountCleaner;
import cn.m4399.operate.AccountStateChecker;
import cn.m4399.operate.BannerBuilder;
import cn.m4399.operate.GameBoxManager;
import cn.m4399.operate.LoginInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PrivacyDialogs;
import cn.m4399.operate.User;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.account.notice.NoticeManager;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.persist.SdkPreference;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;

/**
 * Drives the login and account switch flows: oauth login, quick login, web login and the game box.
 */
class LoginManager extends Observable {
    /**
     * Preference flag read by isQuickLogin with a default of true; disableQuickLogin writes false
     * to it.
     */
    private static final String QUICK_LOGIN_KEY = "Login.KEY_USE_QUICK_LOGIN";
    /**
     * Eagerly created single instance; all flows share its mutable fields, so two overlapping
     * flows would overwrite each other's callback, type and title.
     */
    private static final LoginManager instance = new LoginManager();

    /**
     * Held weakly so the manager does not keep a finished activity alive; get() may return null
     * once the activity is collected, and confirmPrivacy and checkBindPhone read it later in the
     * flow.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Success result set by onOauthSuccess and delivered later by onAccountReady, so the caller's
     * callback fires only after the follow-up checks.
     */
    private AlResult<UserModel> lastResult;
    // The callback to notify login result to developer.
    private AlListener<UserModel> loginCallback;
    // Whether the login listener method has been called or not.
    private boolean callbackSent;

    /**
     * Action code passed in by the caller; onAccountReady treats 21 to 25 as an account switch and
     * clears the previous session for them.
     */
    private int loginType;
    /**
     * String resource id used as the web login page title and passed to OauthTask.fetch; login and
     * both switch entries set it, loginWithSavedUser leaves the last value in place.
     */
    int titleRes;
    /**
     * Extra success listener, only assigned by switchAccount; onOauthSuccess calls it with OK once
     * the anti-addiction query passes or reports the case as handled.
     */
    private AlListener<Void> switchCallback;
    private UserModel previousUser = new UserModel();

    /**
     * Dismisses only when the activity is still valid, the dialog exists and is showing; any
     * exception from dismiss is printed and swallowed so a closing window cannot break the
     * callback chain that called this.
     */
    void dismissDialog(Activity activity, Dialog d) {
        if (AlChecker.isActivityValid(activity) && null != d) {
            try {
                if (d.isShowing()) {
                    d.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the quick oauth step; the dialog is handed to OauthStepListener and dismissed by a
     * later stage, so callers must not dismiss it themselves. Resetting callbackSent lets
     * checkBindPhone open the bind page for this attempt.
     */
    private void loginWithOauth(final Activity activity, final Dialog dialog, final OauthApi api,
                                final OauthModel model) {
        this.callbackSent = false;
        OauthTask task = new OauthTask();
        OauthStepListener handler =
                new OauthStepListener(this, task, activity, dialog, model, api);
        // The task reports the outcome of its step to handler.onFinished.
        task.start(handler);
    }

    /**
     * Check the web url accessibility for remote login.
     */
    final void validateWebUrls(final Activity activity,
                               final Dialog d,
                               final String mainUrl,
                               final String backupUrl,
                               final OauthApi api) {
        // The API tries the main URL and then the backup URL; on success the reachable URL is
        // opened, otherwise the failure, code 23 when both fail, goes to notifyLoginResult.
        api.validateWebUrls(mainUrl, backupUrl, new AlListener<String>() {
            @Override
            public void onFinished(AlResult<String> result) {
                if (result.success()) {
                    // Open login web.
                    openLoginWeb(activity, result.data());
                } else {
                    notifyLoginResult(new AlResult<>(result));
                }

                // Runs after both outcomes, so every caller that ends in this method can return
                // without dismissing the dialog itself.
                dismissDialog(activity, d);
            }
        });
    }

    private void launchGameBoxAction(Activity activity, String action) {
        // Opens GameBoxFragment in a translucent OperateActivity and passes the oauth or
        // switch-user action string as the fragment argument.
        AbsActivity.Launcher(activity, OperateActivity.class)
                .fragment(GameBoxFragment.class)
                .arg("LoginRelayFragment.KEY_ACTION_OAUTH", action)
                .theme(Res.style("m4399.Operate.Theme.Activity.Translucent"))
                .start();
    }

    /**
     * Handles a confirmed user: stores the OK result for onAccountReady, saves the user and,
     * except in cloud configurations, resets prechecks, cleans old account data and runs the
     * account-state check followed by an anti-addiction query.
     */
    private void onOauthSuccess(OauthModel model) {
        final UserModel userModel = model.userModel;

        // Stored, not sent: notifyLoginResult receives it only from onAccountReady.
        lastResult = new AlResult<>(AlResult.OK, model.userModel);

        // A switch ends the session of the user signed in before this one (onAccountReady).
        previousUser = SdkProvider.getInstance().getUserOrEmpty();
        saveUser(userModel);

        // Sdks for cloud game don't need account system.
        if (OperateCenter.getInstance().getConfig().isForCloud()) {
            // Returns before the precheck, cleanup and anti-addiction steps, so lastResult is
            // saved but not delivered on this path.
            return;
        }

        LoginPrecheck.reset();
        AccountCleaner.clean();

        AccountStateChecker.check(false, new AlListener<Boolean>() {
            @Override
            public void onFinished(AlResult<Boolean> result) {
                SdkProvider.getInstance().getAntiAddiction().setQueried(false);
                SdkProvider.getInstance().getAntiAddiction().query(userModel, new AlListener<LoginInfo>() {
                    @Override
                    public void onFinished(AlResult<LoginInfo> loginInfo) {
                        // Three outcomes: a toast message ends the flow; a pass may open the
                        // bind-phone page and reports OK to switchCallback; a result marked as
                        // handled only reports OK to switchCallback.
                        if (AccountUtils.shouldToast(loginInfo)) {
                            ActivityExt.toast(loginInfo.message());
                        } else if (AccountUtils.isPassed(loginInfo)) {
                            // Bind-phone is offered only when the phone is unbound and the result
                            // does not ask to skip it.
                            boolean needCheckBindPhone = !SdkProvider.getInstance().getAntiAddiction().isPhoneBound();
                            if (!AccountUtils.skipBindPhone(loginInfo) && needCheckBindPhone) {
                                checkBindPhone();
                            } else {
                                // No bind step: the login goes on to the privacy step.
                                onPhoneChecked();
                            }

                            if (switchCallback != null) {
                                switchCallback.onFinished(AlResult.OK);
                            }
                        } else if (switchCallback != null &&
                                AccountUtils.isHandled(loginInfo)) {
                            switchCallback.onFinished(AlResult.OK);
                        }
                    }
                });
            }
        });
    }

    /**
     * Persists the user in SdkProvider and adds its name to UsernameCache, which fetchOauthInfo
     * later sends as the usernames parameter.
     */
    private void saveUser(UserModel user) {
        SdkProvider.getInstance().saveUser(user);
        AccountCenter.saveUser(user);
        // Remember the username.
        UsernameCache.save(user.name);
    }

    /**
     * Delivers a result at most once per flow: the callback is cleared before it is invoked, so a
     * second call only logs a warning. Codes are mapped first, for example 200 becomes 16, 607
     * stays 607, 26 stays 26 and 404 becomes 25; observers then receive the same user.
     */
    private void notifyLoginResult(AlResult<UserModel> res) {
        if (null != loginCallback) {
            callbackSent = true;
            final UserModel user = res.data();
            // Copied and nulled before calling out, so a listener that starts a new login can set
            // a fresh callback without it being wiped afterwards.
            final AlListener<UserModel> listener = loginCallback;
            loginCallback = null;

            int code;
            if (res.code() == 0 || res.code() == 200 || res.code() == 100) {
                code = 16;
            } else if (res.code() == 607 || res.code() == 608) {
                code = res.code();
            } else if (res.code() == 22 ||
                    res.code() == 18 ||
                    res.code() == 20 ||
                    res.code() == 23 ||
                    res.code() == 26) {
                code = res.code();
            } else {
                code = 25;
            }

            // 607 and 608 are always reported as failure; every other code keeps the success flag
            // of the incoming result.
            listener.onFinished(new AlResult<>(code,
                    code != 607 &&
                            code != 608 &&
                            res.success(),
                    res.message(),
                    user));

            // setChanged is required, otherwise Observable.notifyObservers does nothing.
            setChanged();
            notifyObservers(user);
        } else {
            JUL.sLog.w("Login callback is NULL!");
        }
    }

    /**
     * Final step of a login: pushes the current user to InitCenter, ends a switch for types 21
     * to 25, refreshes the floating button, delivers lastResult, then shows the greeting and
     * checks notices.
     */
    private void onAccountReady() {
        UserModel userModel = SdkProvider.getInstance().getUserOrEmpty();

        // Update user info in real time.
        InitCenter.updateUser(userModel.isValid(), userModel.toUser());

        if (loginType == 24 ||
                loginType == 22 ||
                loginType == 21 ||
                loginType == 23 ||
                loginType == 25) {
            // needReleaseFloatWindow is false here, so AccountFlow is not reset; the holder is
            // dismissed and the saved cloud ext value emptied.
            AccountLogout.clearAccount(previousUser, false);

            OperateCenter.OnInitGlobalListener listener = OperateCenter.getInstance()
                    .getOnInitGlobalListener();
            if (null != listener) {
                // The first argument is true only for type 22.
                listener.onSwitchUserAccountFinished(loginType == 22,
                        userModel.toUser());
            }
        }

        SdkProvider.getInstance().getFabController().refresh();

        // Then, notify the login result.
        notifyLoginResult(lastResult);

        // Runs after the callback, so a banner failure cannot delay or block the login result.
        showGreetingBanner(userModel);
        NoticeManager.getInstance().check();
    }

    /**
     * Opens LoginWebFragment full screen in OperateActivity with the current titleRes, so the
     * title depends on which entry point ran last.
     */
    void openLoginWeb(Activity activity, String url) {
        HtmlFragment.Creator()
                .clazz(LoginWebFragment.class)
                .title(titleRes)
                .url(url)
                .start(activity,
                        android.R.style.Theme_Light_NoTitleBar_Fullscreen,
                        OperateActivity.class);
    }

    /**
     * The view is inflated before the empty-greeting check, and any Throwable is swallowed so the
     * banner never affects the login result already sent.
     */
    private void showGreetingBanner(final UserModel user) {
        try {
            final TextView greetingView = (TextView) AlContext.inflate(Res.layout("m4399_ope_banner_login_greeting"));

            if (TextUtils.isEmpty(user.greeting)) {
                return;
            }
            greetingView.setText(user.greeting);

            // Align left when the greeting wraps.
            greetingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @SuppressLint("RtlHardcoded")
                @Override
                public boolean onPreDraw() {
                    // Removed on the first call so the alignment check runs only once.
                    greetingView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Left-aligned
                    if (greetingView.getLineCount() > 1) {
                        greetingView.setGravity(Gravity.LEFT);
                    }

                    // Returning false cancels this drawing pass, so the text is not drawn once
                    // with the old gravity.
                    return false;
                }
            });

            final BannerBuilder banner = BannerBuilder.create()
                    .setContentView(greetingView)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // Show the banner for a certain time after a short delay. Posted on the main looper:
            // the view is not attached yet, so its own queue would hold the runnable for good.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The banner appears about one second after login and stays 3000 ms.
                    banner.show(true).dismissAfter(3000L);
                }
            }, 1000L);
        } catch (Throwable ignore) {
        }
    }

    /**
     * If the stored activity is not valid, the privacy dialog is not shown, the listener is never
     * called and onAccountReady does not run for this flow.
     */
    private void confirmPrivacy(@NonNull final AlListener<Void> confirmedListener) {
        Activity activity = activityRef.get();
        if (AlChecker.isActivityValid(activity)) {
            PrivacyDialogs.getInstance().show(activity, confirmedListener);
        }
    }

    static LoginManager getInstance() {
        return instance;
    }

    /**
     * Turn off quick login.
     */
    void disableQuickLogin() {
        // isQuickLogin still returns true afterwards when the saved login type is phone or quick.
        SdkPreference.set(QUICK_LOGIN_KEY, false);
    }

    /**
     * Do login, or open the login page.
     */
    void login(final Activity activity, int action, AlListener<UserModel> l) {
        // Resets per-flow state; the new callback replaces any callback of an unfinished earlier
        // flow.
        this.callbackSent = false;
        this.activityRef = new WeakReference<>(activity);
        this.loginType = action;
        this.titleRes = Res.string("m4399_ope_account_login");
        this.loginCallback = l;

        // Shown for the whole request; each route below either dismisses it or hands it on to a
        // later stage.
        final Dialog dialog = ProgressDialog.show(activity, Res.string("m4399_ope_loading"));
        final OauthApi api = new OauthApi();
        // true sends the current user's state with the request.
        api.fetchOauthInfo(true,
                new AlListener<OauthModel>() {
                    @Override
                    public void onFinished(AlResult<OauthModel> result) {
                        if (!result.success()) {
                            notifyLoginResult(new AlResult<>(result));
                        } else {
                            final OauthModel model = result.data();
                            if (model.userValid()) {
                                // A user the server already accepts is wrapped with code 20 and
                                // goes straight to onOauthResult, skipping the game box and web
                                // routes.
                                onOauthResult(new AlResult<>(20,
                                        result.success(),
                                        result.message(),
                                        model));
                            } else {
                                // When the game box is forced, a missing app opens the install
                                // prompt and an installed one gets the oauth action; without
                                // force, redirect applies only when the app is installed.
                                if (SdkProvider.getInstance().getConfig2().gameBox.forced) {
                                    if (!AlChecker.isGameBoxInstalled()) {
                                        new GameBoxManager().openByRes(activity,
                                                false,
                                                Res.string("m4399_ope_game_box_from_login"));
                                    } else {
                                        // 跳转到游戏盒子登录
                                        launchGameBoxAction(activity, "com.m4399.gamecenter.action.OAUTH");
                                    }
                                } else if (AlChecker.isGameBoxInstalled() &&
                                        SdkProvider.getInstance().getConfig2().gameBox.redirect) {
                                    launchGameBoxAction(activity, "com.m4399.gamecenter.action.OAUTH");
                                } else {
                                    // Quick login keeps the dialog for OauthStepListener, and
                                    // validateWebUrls dismisses it in its callback, hence both
                                    // early returns.
                                    if (isQuickLogin()) {
                                        loginWithOauth(activity, dialog, api, model);
                                        // 提前return，不dismissDialog，dialog有OauthStepListener应用
                                        return;
                                    }

                                    validateWebUrls(activity, dialog, model.webMainUrl, model.webBackupUrl, api);
                                    return;
                                }
                            }
                        }

                        // Reached on failure, for a valid user and after the game box routes.
                        dismissDialog(activity, dialog);
                    }
                });
    }

    /**
     * Switch the account and notify {@code switchCallback} as well.
     */
    void switchAccount(final Activity activity,
                       int action,
                       AlListener<UserModel> l,
                       AlListener<Void> switchCallback) {
        // Same routing as startAccountSwitch, but also records switchCallback; unlike login it
        // does not check the model's user validity and sends no state.
        this.callbackSent = false;
        this.activityRef = new WeakReference<>(activity);
        this.loginType = action;
        this.titleRes = Res.string("m4399_ope_account_switch");
        this.loginCallback = l;
        this.switchCallback = switchCallback;

        // No progress dialog is shown on the game box paths; a missing app opens the install
        // prompt with the dismiss listener.
        if (SdkProvider.getInstance().getConfig2().gameBox.forced) {
            if (!AlChecker.isGameBoxInstalled()) {
                new GameBoxManager().openByRes(activity,
                        false,
                        Res.string("m4399_ope_game_box_from_switch"));
            } else {
                launchGameBoxAction(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            }
        } else {
            if (AlChecker.isGameBoxInstalled() && SdkProvider.getInstance().getConfig2().gameBox.redirect) {
                launchGameBoxAction(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                final Dialog dialog = ProgressDialog.show(activity, Res.string("m4399_ope_loading"));
                final OauthApi api = new OauthApi();
                api.fetchOauthInfo(false, new AlListener<OauthModel>() {
                    @Override
                    public void onFinished(AlResult<OauthModel> rawResult) {
                        if (rawResult.success()) {
                            final OauthModel oauth = rawResult.data();
                            if (isQuickLogin()) {
                                loginWithOauth(activity, dialog, api, oauth);
                                // 提前return，不dismissDialog，dialog有OauthStepListener应用
                                return;
                            }
                            validateWebUrls(activity, dialog, oauth.webMainUrl, oauth.webBackupUrl, api);
                        } else {
                            // Failure ends the flow here: the callback gets the mapped code and
                            // the dialog is closed.
                            notifyLoginResult(new AlResult<>(rawResult));
                            dismissDialog(activity, dialog);
                        }
                    }
                });
            }
        }
    }

    /**
     * Try to reuse the exist user direct without re-input the username/password/phone.Then execute
     * the login logic.
     * <p>
     * If the user had been invalid, clear the local account data.
     *
     * @param activity activity
     * @param user     current user
     * @param l        callback
     */
    void loginWithSavedUser(final Activity activity,
                            UserModel user,
                            int action,
                            AlListener<UserModel> l) {
        // activityRef is set even for an invalid user, but loginType and loginCallback are not, so
        // an invalid user gets BAD directly from l and never through notifyLoginResult or
        // observers.
        this.callbackSent = false;
        this.activityRef = new WeakReference<>(activity);

        if (!user.isValid()) {
            l.onFinished(new AlResult<>(AlResult.BAD, user));
            return;
        }

        this.loginType = action;
        this.loginCallback = l;

        final OauthApi api = new OauthApi();
        // requestOauth sends the saved state and source, and may ask the server for one refresh
        // after the bind-phone page was opened.
        api.requestOauth(user, new AlListener<OauthModel>() {
            @Override
            public void onFinished(AlResult<OauthModel> res) {
                final OauthModel model = res.data();
                if (null != model && model.userModel.isValid()) {
                    // The precheck decides: success continues to onOauthSuccess, code 5
                    // force-quits the app, any other failure clears the login locally and reopens
                    // the login entry.
                    LoginPrecheck.check(activity, new AlListener<Void>() {
                        @Override
                        public void onFinished(AlResult<Void> rawResult) {
                            if (rawResult.success()) {
                                onOauthSuccess(model);
                            } else {
                                if (rawResult.code() == 5) {
                                    App.forceQuit(SdkProvider.getInstance().getActivity());
                                } else {
                                    // 清除登录状态和账户数据
                                    InitCenter.updateUser(false, new User());
                                    // true also resets AccountFlow.
                                    AccountLogout.clearAccount(model.userModel, true);
                                    LoginEntry.open(SdkProvider.getInstance().getActivity());
                                }
                            }
                        }
                    });
                } else {
                    // Just clear local cache whatever user is.
                    AccountLogout.clearAccount(SdkProvider.getInstance().getUserOrEmpty(), true);

                    // The request's code and message are kept, for example code 22 passes the
                    // mapping unchanged, while the user is replaced by an empty model.
                    notifyLoginResult(new AlResult<>(res, new UserModel()));
                }
            }
        });
    }

    /**
     * Fetch the label configuration of the login window.
     */
    void fetchLoginWindowLabel(AlListener<LabelIndex> resultListener) {
        // Common params plus the current or empty user's state and a fixed key; the parsed
        // LabelIndex goes straight to resultListener.
        final HashMap<String, String> params = SdkProvider.getInstance().getParamsMap();
        final UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        params.put("state", user.state);
        params.put("key", "sdk_login_window");

        Request.post()
                .api("https://sdk-api.example/openapiv2/label-index.html")
                .body(params)
                .execute(LabelIndex.class, resultListener);
    }

    /**
     * Switch the account. Shares {@link LoginManager#titleRes} and {@link LoginManager#loginCallback}
     * with the other login entries.
     */
    void startAccountSwitch(final Activity activity, int action, AlListener<UserModel> l) {
        // Same routing as switchAccount without switchCallback; whatever switchCallback was last
        // assigned stays in place and is still called by onOauthSuccess.
        this.callbackSent = false;
        this.activityRef = new WeakReference<>(activity);
        this.loginType = action;
        this.titleRes = Res.string("m4399_ope_account_switch");
        this.loginCallback = l;
        this.switchCallback = null;

        if (SdkProvider.getInstance().getConfig2().gameBox.forced) {
            if (!AlChecker.isGameBoxInstalled()) {
                new GameBoxManager().openByRes(activity,
                        false,
                        Res.string("m4399_ope_game_box_from_switch"));
            } else {
                launchGameBoxAction(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            }
        } else {
            if (AlChecker.isGameBoxInstalled() && SdkProvider.getInstance().getConfig2().gameBox.redirect) {
                launchGameBoxAction(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                final Dialog dialog = ProgressDialog.show(activity, Res.string("m4399_ope_loading"));
                final OauthApi api = new OauthApi();
                api.fetchOauthInfo(false, new AlListener<OauthModel>() {
                    @Override
                    public void onFinished(AlResult<OauthModel> result) {
                        if (result.success()) {
                            final OauthModel oauth = result.data();
                            if (isQuickLogin()) {
                                loginWithOauth(activity, dialog, api, oauth);
                                // 提前return，不dismissDialog，dialog有OauthStepListener应用
                                return;
                            }

                            validateWebUrls(activity, dialog, oauth.webMainUrl, oauth.webBackupUrl, api);
                        } else {
                            notifyLoginResult(new AlResult<>(result));
                            dismissDialog(activity, dialog);
                        }
                    }
                });
            }
        }
    }

    /**
     * Ends the login in progress with this code, as a failure with the empty user.
     */
    void reportResult(int code, String message) {
        notifyLoginResult(new AlResult<>(code, false, message, new UserModel()));
    }

    /**
     * Handle oauth login result.
     *
     * @param r The oauth request result.
     */
    void onOauthResult(AlResult<OauthModel> r) {
        // Three cases: no model gives an empty user with r's code; a valid user goes to
        // onOauthSuccess and returns without notifying; an invalid user first clears the stored
        // account, without resetting AccountFlow, then notifies. BindResultListener's failure has
        // no model, so its code 26 reaches the callback as 26.
        AlResult<UserModel> result;
        final OauthModel model = r.data();

        if (null == model) {
            result = new AlResult<>(r, new UserModel());
        } else {
            if (model.userModel.isValid()) {
                onOauthSuccess(model);
                return;
            } else {
                // Clear before notify login.
                AccountLogout.clearAccount(SdkProvider.getInstance().getUserOrEmpty(), false);
                result = new AlResult<>(r, new UserModel());
            }
        }

        notifyLoginResult(result);
    }

    /**
     * Open binding-phone-number page.
     */
    void checkBindPhone() {
        // If the login callback had been sent, only refresh the fab.
        if (callbackSent) {
            SdkProvider.getInstance().getFabController().refresh();
        } else {
            // The bind page is given the stored activity, which may be null if it was collected.
            LoginBindPhone.show(activityRef.get(), new AlListener<Void>() {
                @Override
                public void onFinished(AlResult<Void> result) {
                    // Only success with code 0 continues to privacy confirmation; any other result
                    // leaves the flow without calling onAccountReady.
                    if (result.success() && result.code() == 0) {
                        onPhoneChecked();
                    }
                }
            });
        }
    }

    // After the bind-phone step: privacy confirmation, then the account is ready.
    private void onPhoneChecked() {
        confirmPrivacy(new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    // If the account state check has not run, anti-addiction is refreshed first and
                    // onAccountReady runs only when that result was not handled there.
                    if (!AccountStateChecker.isChecked()) {
                        SdkProvider.getInstance().getAntiAddiction()
                                .refresh(SdkProvider.getInstance().getUserOrEmpty(), true, false,
                                        new AlListener<LoginInfo>() {
                                            @Override
                                            public void onFinished(AlResult<LoginInfo> result) {
                                                if (!AccountUtils.isHandled(result)) {
                                                    onAccountReady();
                                                }
                                            }
                                        });
                    } else {
                        onAccountReady();
                    }
                }
            }
        });
    }

    /**
     * @return Whether to directly log in or not.
     */
    boolean isQuickLogin() {
        // With nothing saved the source is 4399 and the flag defaults to true, so the method
        // returns true; after disableQuickLogin it returns true only for a phone or quick source.
        String source = SdkPreference.get("key_login_type", "4399");
        return ("phone".equals(source) ||
                "quick".equals(source) ||
                SdkPreference.get(QUICK_LOGIN_KEY, true));  // default true
    }

}
