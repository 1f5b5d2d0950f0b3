/*
 * Static entry points the game calls into the SDK. Almost every method first runs a chain of
 * guards: activity valid, SDK initialised, user logged in, arguments non-null or non-empty. Each
 * guard logs an error and returns false, and the && chain stops at the first failure, so only that
 * one is logged. Work is then handed to a helper, mostly via runOnUiThread so callers may use any
 * thread. Failed guards usually return silently; login, loginAlternate, recharge and the
 * credential logins instead report a failure code to their listener.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.m4399.operate.account.AccountCenter;
import cn.m4399.operate.api.IOperate;
import cn.m4399.operate.coupon.CouponCenter;
import cn.m4399.operate.dll.DLL;
import cn.m4399.operate.dll.DLLImplApk;
import cn.m4399.operate.dll.DLLTrack;
import cn.m4399.operate.extension.ics.IcsExtension;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.main.QuitGame;
import cn.m4399.operate.main.authenticate.Authenticator;
import cn.m4399.operate.main.share.SharePanel;
import cn.m4399.operate.main.upgrade.GameUpgradeInfo;
import cn.m4399.operate.main.upgrade.UpgradeManager;
import cn.m4399.operate.provider.ConfigInitializer;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import java.util.Map;

/**
 * The Facade for GameBox SDK.
 */
public class OperateFacade {

    public static int dispatchResult(String url, Intent data) {
        // Pass-through; the returned int is whatever ActionHandler.dispatchIntent returns.
        return ActionHandler.dispatchIntent(url, data);
    }

    /**
     * Returns the coupon provider's view, or null when the activity, the SDK state or an
     * argument is invalid.
     */
    public static View getAuthenticateView(Activity activity,
                                           String gameAppId,
                                           OpeResultListener couponClickListener,
                                           OpeResultListener clickCouponViewListener) {
        // Stays null if any guard fails. Unlike most methods here, the view is fetched on the
        // caller's thread.
        View view = null;
        if (isActivityValid(activity) && isInited()
                && checkNotNull(gameAppId,
                "authenticate gameBoxToken")
                && checkNotNull(couponClickListener, "authenticate " +
                "OpeResultListener " +
                "kickOutListener")
                && checkNotNull(clickCouponViewListener, "authenticate " +
                "OpeResultListener " +
                "verifyListener")) {

            view = SdkProvider.getInstance().couponProvider.getView(activity, gameAppId,
                    couponClickListener, clickCouponViewListener);
        }
        return view;
    }

    /**
     * @return 如果未初始化，返回空用户。
     */
    public static User getCurrentUser() {
        // Before init this returns a fresh empty User rather than null, so callers need no null
        // check; isInited also logs the miss.
        return isInited() ? AccountCenter.currentUser() : new User();
    }

    public static void openPlatform(final Activity activity) {
        if (isInited() && checkUserValid() && isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because showing the platform touches views.
                    SdkProvider.getInstance().getFabController().showPlatform(activity);
                }
            });
        }
    }

    /**
     * Opens the forum in the game box, or shows a toast when the game has no forum.
     */
    public static void openForum(final Activity activity, final int category) {

        // The toast is posted to the UI thread. The launch branch is not; GameBoxLauncher is built
        // and launched on the calling thread. The forum id comes from config, and category is
        // passed through.
        if (!SdkProvider.getInstance().getConfig2().gameBox.hasForum) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            Res.getString(Res.string("m4399_ope_main_game_have_no_forum")),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            new GameBoxLauncher()
                    .from(Res.string("m4399_ope_game_box_from_out"))
                    .toForumPost(category, SdkProvider.getInstance().getConfig2().gameBox.forumId, "extra_main_api")
                    .launch(activity);
        }
    }

    public static void openGameBox(Activity activity, int func, String arg) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }

        new GameBoxLauncher()
                .from(Res.string("m4399_ope_game_box_from_out"))
                .toFunc(func, arg)
                .launch(activity);
    }

    public static void openAuthenticate(final Activity activity, final OpeResultListener listener) {
        // Requires a logged-in user; a new Authenticator is created on each call.
        if (!isActivityValid(activity) || !isInited() || !checkUserValid()
                || !checkNotNull(listener, "authenticate OpeResultListener listener")) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Authenticator().start(activity, listener);
            }
        });
    }

    public static boolean isUserValid() {
        // Unlike checkUserValid, a logged-out user is not logged, though isInited still logs when
        // not initialised.
        return isInited() && getProvider().isLoggedIn();
    }

    public static void logout() {
        // The activity comes from the provider, not the caller. If the provider holds no valid
        // activity, the call is logged and dropped.
        Activity activity = getProvider().getActivity();
        if (isActivityValid(activity) && isInited()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountCenter.logout(false);
                }
            });
        }
    }


    /**
     * Logs in; a user who logged in less than 3 seconds ago is returned at once.
     */
    public static void login(final Activity activity, final OperateCenter.OnLoginFinishedListener listener) {
        // A null listener is only logged; every other branch reports to the listener.
        if (!checkNotNull(listener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }
        if (!isActivityValid(activity) || !isInited()) {
            // Not ready: fails with code 21 and an empty User.
            listener.onLoginFinished(false, 21, new User());
        } else if (checkUserValid() && System.currentTimeMillis() - getProvider().getLoginTime() < 3 * 1000) {
            // Do nothing, just callback.
            listener.onLoginFinished(true,
                    16, getCurrentUser());
        } else {
            // The provider gets this activity before the login flow starts.
            SdkProvider.getInstance().attachContext(activity);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountCenter.login(
                            activity, 10,
                            new AlListener<UserModel>() {
                                @Override
                                public void onFinished(AlResult<UserModel> result) {
                                    // Null data becomes an empty User, so the listener never
                                    // receives a null user.
                                    User user = result.data() == null ?
                                            new User() : result.data().toUser();
                                    listener.onLoginFinished(result.success(), result.code(), user);
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Quits through the loaded implementation, falling back to the built-in flow.
     */
    public static void quitGame(final Activity activity, final OperateCenter.OnQuitGameListener listener) {
        if (!isActivityValid(activity) || !isInited()
                || !checkNotNull(listener, "OperateCenter.OnQuitGameListener")) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prefers the dynamically loaded implementation. If it is absent, or anything it
                // throws is caught, the built-in QuitGame flow runs instead and the failure is
                // sent to DLL tracking.
                IOperate implObject = DLLImplApk.singleton().getImplObject(IOperate.class);
                if (implObject != null) {
                    DLLTrack track = DLL.onInvokeStart("quitGame");
                    try {
                        implObject.shouldQuitGame(activity, listener);
                        // Reached only when shouldQuitGame returns normally.
                        DLL.onInvokeEnd(track, AlResult.OK);
                    } catch (Throwable e) {
                        QuitGame.exit(activity, listener);
                        DLL.onInvokeEnd(track, "quitGame", e);
                    }
                } else {
                    QuitGame.exit(activity, listener);
                }
            }
        });
    }

    public static void openMainPage(final Activity activity) {
        if (!isActivityValid(activity) || !isInited() || !checkUserValid()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkProvider.getInstance().commentHolder.show(activity);
            }
        });
    }

    public static void initGlobal(final Activity activity, final OperateConfig config,
                                  final OperateCenter.OnInitGlobalListener listener) {
        // Does not require isInited, since this is the call that initialises. The game key must be
        // non-null and non-empty.
        if (!isActivityValid(activity) || !checkNotNull(config, "OpeConfig config")
                || !checkNotEmpty(config.getGameKey(), "String OpeConfig.mGameKey")
                || !checkNotNull(listener, "OperateCenter.OnInitGlobalListener listener")) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept for the account flow, which reports logouts and switches to it.
                OperateCenter.getInstance().setOnInitGlobalListener(listener);
                InitCenter.initGlobal(activity, config);
            }
        });
    }

    /**
     * Checks for an upgrade, unless the customized upgrade is disabled by configuration.
     */
    public static void checkUpgrade(final Activity activity, final UpgradeProgress<UpgradeInfo> progress) {
        if (!isActivityValid(activity)
                || !checkNotNull(progress, "UpgradeProgress<UpgradeInfo> progress")
                || !isInited()) {
            return;
        }

        // The config flag short-circuits with code 199 and a localized message, given both as
        // arguments and inside a GameUpgradeInfo, so readers of either see the same values. No
        // check is started.
        if (getProvider().getConfig2().upgrade.customizedDisabled) {
            String message = Res.getString(Res.string(
                    "m4399_ope_upd_check_error_customized_disabled"));
            progress.onFinished(199, message,
                    new GameUpgradeInfo()
                            .code(199)
                            .message(message));
        } else {
            UpgradeManager.check(progress);
        }
    }

    public static void startWechat(Activity activity, String wxId, OpeResultListener listener) {
        // Runs on the caller's thread; wxId must be non-empty.
        if (!isInited() || !checkUserValid() || !isActivityValid(activity)
                || !checkNotEmpty(wxId, "startWechat name")
                || !checkNotNull(listener, "startWechat OpeResultListener")) {
            return;
        }
        ActionHandler.jumpToWechat(activity, wxId, listener);
    }

    public static void showExtension(final Activity activity, final Map<String, String> ext) {
        if (!isActivityValid(activity) || !isInited() || !checkUserValid()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IcsExtension.show(activity, ext);
            }
        });
    }


    /**
     * Starts a recharge; reports a failure to the listener when the SDK is not ready.
     */
    public static void recharge(final Activity activity, final Map<String, String> args, final OperateCenter.OnRechargeFinishedListener listener) {
        if (!isActivityValid(activity) || !isInited()) {
            // Unlike most methods, a not-ready SDK is reported: code 49 with a fixed message, when
            // a listener was given.
            if (listener != null) {
                listener.onRechargeFinished(false,
                        49, "Cloud pay failed: SDK had not init!");
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Activity is valid.
                RechargeCenter.getInstance().recharge(activity, args, listener);
            }
        });
    }

    /**
     * Hands an action to the action handler on the current activity's UI thread.
     */
    public static void handleAction(final String action, final OpeResultListener listener) {
        // Uses the provider's current activity, hence no activity parameter. Neither action nor
        // listener is checked here.
        Activity activity = SdkProvider.getInstance().getActivity();
        if (!isInited() || !isActivityValid(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionHandler.requestAction(action, listener);
            }
        });
    }

    /**
     * 检查用户是否已经绑定了手机
     *
     * @param listener 接口调用结果回调
     */
    public static void bindPhoneState(final OpeResultListener listener) {
        // Needs no activity; checkBound runs on the caller's thread.
        if (!isInited() || !checkUserValid()
                || !checkNotNull(listener, "bindPhoneState OpeResultListener listener")) {
            return;
        }

        SafeBindPhone.checkBound(listener);
    }

    public static void checkUpgradeInfo(
            final UpgradeInfo upgradeInfo, final UpgradeProgress<Void> progress) {
        // The activity is taken from the provider only to validate it. The cast below requires
        // upgradeInfo to actually be a GameUpgradeInfo, such as the one checkUpgrade delivers;
        // any other implementation throws ClassCastException.
        if (!isActivityValid(getProvider().getActivity())
                || !checkNotNull(upgradeInfo, "GameUpgradeInfo gui")
                || !checkNotNull(progress, "AlProgress<Void> progress") || !isInited()) {
            return;
        }

        UpgradeManager.upgrade((GameUpgradeInfo) upgradeInfo,
                progress);
    }

    public static void openGameBoxHome(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        new GameBoxLauncher()
                .from(Res.string("m4399_ope_game_box_from_out"))
                .toPage("")
                .launch(activity);
    }

    public static void openGameBoxSafe(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }

        // A gameId of zero or below counts as not configured, so a toast is shown instead of
        // opening the game detail page.
        if (SdkProvider.getInstance().getConfig2().gameBox.gameId <= 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            activity,
                            Res.getString(Res.string("m4399_ope_main_empty_no_inited")),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            });
        } else {
            new GameBoxLauncher()
                    .from(Res.string("m4399_ope_game_box_from_out"))
                    .toGameDetail()
                    .launch(activity);
        }
    }

    public static void openGameBoxTop(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        new GameBoxLauncher()
                .toHome()
                .from(Res.string("m4399_ope_game_box_from_out"))
                .launch(activity);
    }

    public static void openGameBoxWithLink(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        // The configured link is passed as is, with no null or empty check here.
        String url = SdkProvider.getInstance().getConfig2().gameBox.link;
        new GameBoxLauncher()
                .from(Res.string("m4399_ope_game_box_from_out"))
                .toUrl(url)
                .launch(activity);

    }

    public static void openGameBoxDefault(Activity activity) {
        // The only launcher with no guards at all: it runs even before init or with an invalid
        // activity.
        new GameBoxLauncher()
                .from(Res.string("m4399_ope_game_box_from_out"))
                .open(activity);
    }

    public static void openForumPage(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        // Same hasForum gate as openForum, but with guards, and it opens the forum home rather
        // than a post.
        if (!SdkProvider.getInstance().getConfig2().gameBox.hasForum) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            Res.getString(Res.string("m4399_ope_main_game_have_no_forum")),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            new GameBoxLauncher()
                    .from(Res.string("m4399_ope_game_box_from_out"))
                    .toForum()
                    .launch(activity);
        }
    }

    /**
     * @see #getAuthenticateView
     */
    public static void refreshCoupon() {
        // No guards; relies on couponProvider already existing on the provider.
        SdkProvider.getInstance().couponProvider.refreshCouponView();
    }

    public static void useGameMall(OpeResultListener listener) {
        // Needs neither an activity nor a logged-in user.
        if (!isInited() || !checkNotNull(listener, "useGameMall OpeResultListener listener")) {
            return;
        }
        CouponCenter.getInstance().openMall(listener);
    }

    /**
     * @see #checkUpgrade(Activity, UpgradeProgress)
     * @param gui {@link #checkUpgrade(Activity, UpgradeProgress)}的结果
     */
    public static void checkUpgradeSilently(
            final UpgradeInfo gui, final UpgradeProgress<Void> progress) {

        if (!isActivityValid(getProvider().getActivity())
                || !checkNotNull(gui, "GameUpgradeInfo gui")
                || !checkNotNull(progress, "UpgradeProgress<Void> progress") || !isInited()) {
            return;
        }

        // Same cast requirement as checkUpgradeInfo: gui must be a GameUpgradeInfo.
        UpgradeManager.upgradeSilently((GameUpgradeInfo) gui, progress);
    }

    public static void loginWithCredentials(String username, String password,
                                            OpeResultListener listener) {
        if (!isInited()
                || !checkNotNull(listener, "authenticate OpeResultListener listener")) {
            // Code 5 reaches the caller only when a listener exists, that is, only in the
            // not-initialised case.
            if (listener != null) {
                listener.onResult(5,
                        Res.getString(Res.string("m4399_login_error_not_init")));
            }
            return;
        }
        PrivacyDialogs.getInstance().authenticate(username, password, listener);
    }

    public static void reloginWithCredentials(String username, String password,
                                              OpeResultListener listener) {
        if (!isInited()
                || !checkNotNull(listener, "authenticate OpeResultListener listener")) {
            if (listener != null) {
                listener.onResult(5,
                        Res.getString(Res.string("m4399_login_error_not_init")));
            }
            return;
        }
        PrivacyDialogs.getInstance().reauthenticate(username, password, listener);
    }

    /**
     * Like login, but without the recent-login shortcut or attachContext, and with 20 in place of
     * 10 as the request value.
     */
    public static void loginAlternate(Activity activity, final OperateCenter.OnLoginFinishedListener listener) {
        if (!checkNotNull(listener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }
        if (!isActivityValid(activity) || !isInited()) {
            listener.onLoginFinished(false,
                    21, new User());
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountCenter.loginAlternate(
                        activity, 20,
                        new AlListener<UserModel>() {
                            @Override
                            public void onFinished(AlResult<UserModel> result) {
                                User user = result.data() == null ?
                                        new User() : result.data().toUser();
                                listener.onLoginFinished(result.success(), result.code(), user);
                            }
                        });
            }
        });
    }

    public static void startWeibo(Activity activity, String weiboUid, OpeResultListener listener) {

        // Runs on the caller's thread; weiboUid must be non-empty.
        if (!isInited() || !checkUserValid() || !isActivityValid(activity)
                || !checkNotEmpty(weiboUid, "startWeibo uid")
                || !checkNotNull(listener, "startWeibo OpeResultListener")) {
            return;
        }
        ActionHandler.jumpToWeibo(activity, weiboUid, listener);
    }

    public static void upgradeInGameBox(Activity activity, OpeResultListener listener) {
        if (!isActivityValid(activity)
                || !checkNotNull(listener, "OperateCenter.upgradeInGameBox listener")
                || !isInited()) {
            return;
        }
        // Runs on the caller's thread with no logged-in user needed.
        VersionChecker.checkUpdate(activity, listener);
    }

    /**
     * Guards return a boolean so they chain with && in callers; the log line is the only trace of
     * a call that returns silently.
     */
    private static boolean checkNotNull(Object obj, String name) {
        boolean available = obj != null;
        if (!available) {
            Log.e(SdkProvider.PACKAGE_NAME, name + " cannot be null");
        }
        return available;
    }

    private static boolean checkNotEmpty(String text, String name) {
        // TextUtils.isEmpty is true for null as well as "", so this also rejects null.
        boolean notEmpty = !TextUtils.isEmpty(text);
        if (!notEmpty) {
            Log.e(SdkProvider.PACKAGE_NAME, name + " cannot be empty");
        }
        return notEmpty;
    }

    private static boolean isActivityValid(Activity activity) {
        // AlChecker decides validity; this wrapper only adds the log.
        boolean isValid = AlChecker.isActivityValid(activity);
        if (!isValid) {
            Log.e(SdkProvider.PACKAGE_NAME, "Activity cannot be null or isFinishing");
        }
        return isValid;
    }


    /**
     * @param config   全局配置类OperateConfig
     * @param listener 配置回调
     */
    public static void initConfig(final Activity activity, final OperateConfig config,
                                  final OpeResultListener listener) {
        // Only null config and activity validity are checked; the listener may be null and is
        // passed on unchanged.
        if (null == config || !isActivityValid(activity)) {
            Log.e(SdkProvider.PACKAGE_NAME, "OperateConfig cannot be null");
            return;
        }
        // The config is stored synchronously, before the UI-thread init runs, so it is in place as
        // soon as this returns.
        OperateCenter.getInstance().setConfig(config);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfigInitializer.init(activity, config,
                        listener);
            }
        });
    }

    public static void openShare(final Activity activity) {
        if (!isActivityValid(activity) || !isInited() || !checkUserValid()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePanel.show(activity);
            }
        });
    }

    public static void bindPhone(final Activity activity, final OpeResultListener listener) {
        if (!isActivityValid(activity) || !isInited() || !checkUserValid()
                || !checkNotNull(listener, "bindPhone OpeResultListener listener")) {
            return;
        }

        // The same listener is both stored on the provider and passed to requestBind.
        getProvider().setResultListener(listener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SafeBindPhone.requestBind(activity, listener);
            }
        });
    }

    private static SdkProvider getProvider() {
        return SdkProvider.getInstance();
    }

    private static boolean checkUserValid() {
        // Guard form of isUserValid: logs when nobody is logged in but does not check init itself.
        boolean validated = getProvider().isLoggedIn();
        if (!validated) {
            Log.e(SdkProvider.PACKAGE_NAME, SdkProvider.PACKAGE_NAME + " User not Valid");
        }
        return validated;
    }

    public static boolean isInited() {
        // Every false result logs, including calls from getCurrentUser and isUserValid, so polling
        // before init fills the log.
        boolean inited = InitCenter.isInited();
        if (!inited) {
            Log.e(SdkProvider.PACKAGE_NAME, SdkProvider.PACKAGE_NAME + " not inited");
        }
        return inited;
    }
}
