/*
 * Holds the SDK's single shared state and forwards most calls to its device and account providers.
 * init loads device data, prepares dialogs and notch handling, then starts the config fetch. When
 * the fetch succeeds outside cloud mode, it also sets up anti-addiction, the game box download,
 * the foreground tick and the time limit before reporting OK. The current Activity is held weakly
 * and replaced by attachContext when a different one appears. The fetched config stays in
 * ConfigInitializer and is read through getConfig2.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.m4399.operate.DialogHolder;
import cn.m4399.operate.GameBoxManager;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.heartbeat.anti.AntiAddictionController;
import cn.m4399.operate.api.CloudGameCouponViewProvider;
import cn.m4399.operate.dll.DLL;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.main.comment.CommentHolder;
import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;
import cn.m4399.operate.support.persist.SdkPreference;

import java.lang.ref.WeakReference;
import java.util.Observer;

public class SdkProvider implements AlContext.PropertyContainer {

    public static final String SERVER_ENVIRONMENT_KEY = "server_environment_key";
    public static final String SERVER_BRANCH_KEY = "server_branch_key";
    public static final String FCM_ENVIRONMENT_KEY = "fcm_environment_key";
    public static final String GAME_PACKAGE_NAME_KEY = "game_package_name_key";
    /**
     * Key under which PublicSetting may hold an SM identifier that DeviceProvider sends in place
     * of the SM provider's own id.
     */
    public static final String GAME_MOCK_SM_KEY = "game_mock_sm_key";

    public static final String PAY_API_ENV = "pay_api_env";

    public AlListener<Void> loginListener;
    private OpeResultListener resultListener;
    private AlListener<Void> exitListener;

    /**
     * Strips the "cn.m4399." prefix, leaving "operate".
     */
    public static final String PACKAGE_NAME = "cn.m4399.operate".replace("cn.m4399.", "");

    /**
     * Created eagerly with the class, so every caller of getInstance shares this one instance.
     */
    private static final SdkProvider instance = new SdkProvider();
    static final JULLogger logger = JUL.getLogger("Provider");

    /**
     * Weak so the SDK does not keep a finished Activity alive; getActivity can therefore return
     * null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Null until a successful non-cloud init, and isTimeUp treats null as time up.
     */
    private TimeMachine timeMachine;

    private final ConfigInitializer configInitializer;

    final DeviceProvider deviceProvider;
    private final AccountProvider accountProvider;
    private final FabController fabController;
    private final AntiAddictionController antiAddictionController;
    private DialogHolder dialogHolder = null;
    private final NotchCompat notchCompat;
    public AgreementState agreementState;
    public CommentHolder commentHolder;


    public CloudGameCouponViewProvider couponProvider;

    /**
     * Starts as agreed; only setAgreed changes it.
     */
    public static class AgreementState {

        private boolean agreed;

        public AgreementState() {
            agreed = true;
        }

        public void setAgreed(boolean agreed) {
            this.agreed = agreed;
        }

        public boolean isAgreed() {
            return this.agreed;
        }

    }

    public static SdkProvider getInstance() {
        return instance;
    }

    @Override
    public String deviceId() {
        return deviceProvider.deviceId();
    }

    /**
     * Any "-SNAPSHOT" suffix is removed before the build number is appended.
     */
    public static String sdkVersion() {
        return "3.16.0".replace("-SNAPSHOT", "") + ".653";
    }


    public ChainedMap<String, String> getParams(String uid) {
        return deviceProvider.deviceParams(uid);
    }

    public String getChannelId() {
        return deviceProvider.channelId();
    }

    /**
     * accountProvider is built before FabController, which receives it.
     */
    private SdkProvider() {
        configInitializer = new ConfigInitializer();
        deviceProvider = new DeviceProvider();
        accountProvider = new AccountProvider();
        fabController = new FabController(accountProvider);
        antiAddictionController = new AntiAddictionController();
        notchCompat = new NotchCompat();
        agreementState = new AgreementState();
        commentHolder = new CommentHolder();
        couponProvider = new CloudGameCouponViewProvider();
    }


    /**
     * deviceProvider.init runs before configInitializer.start because start builds the init
     * request body from baseParamsJson, which needs the game version and channel that init loads.
     */
    public void init(Activity activity, final AlListener<Void> listener) {
        activityRef = new WeakReference<>(activity);

        deviceProvider.init();

        dialogHolder = new DialogHolder();

        notchCompat.adaptNotchToActivity();

        configInitializer.start(activity, new AlListener<ProviderConfig>() {
            @Override
            public void onFinished(AlResult<ProviderConfig> result) {
                // Failures are rewrapped as AlResult<Void>, and the rest of setup is skipped.
                if (!result.success()) {
                    listener.onFinished(new AlResult<>(result));
                    return;
                }

                // Cloud mode skips anti-addiction, game box and time limit setup, so timeMachine
                // stays null and isTimeUp returns true.
                if (isForCloud()) {
                    listener.onFinished(AlResult.OK);
                    return;
                }

                antiAddictionController.init();
                GameBoxManager gameBoxManager = new GameBoxManager();
                // Requires the fetched config to carry gameBox and timeConfig objects; the
                // download URL is resolved right after the manager receives it.
                gameBoxManager.init(result.data().gameBox.download);
                gameBoxManager.resolveDownloadUrl();
                ProviderConfig.TimeConfig timeConfig = result.data().timeConfig;

                App.foregroundTick(timeConfig.foregroundTick);

                SdkProvider.this.timeMachine = new TimeMachine(timeConfig.timeLimit);

                listener.onFinished(AlResult.OK);
            }
        });
    }

    /**
     * Non-Activity contexts and the Activity already held are ignored; a new Activity replaces the
     * reference and refreshes the display metrics from it.
     */
    public void attachContext(Context ctx) {
        if (ctx instanceof Activity
                && (activityRef == null || ctx != activityRef.get())) {
            Activity activity = (Activity) ctx;
            activityRef = new WeakReference<>(activity);

            Res.displayMetrics(activity);
        }
    }

    public void setResultListener(final OpeResultListener listener) {
        this.resultListener = listener;
    }

    public void saveUser(UserModel user) {
        accountProvider.saveUser(user);
    }

    public void setExitListener(AlListener<Void> exitListener) {
        this.exitListener = exitListener;
    }

    public void login(String account, String password, AlListener<UserModel> listener) {
        accountProvider.login(account, password, listener);
    }

    public void oauthLogin(String authCode, String uid, String type, AlListener<OauthModel> listener) {
        accountProvider.oauthLogin(authCode, uid, type, listener);
    }

    public void addObserver(Observer observer) {
        accountProvider.addObserver(observer);
    }

    public ProviderConfig getConfig2() {
        return configInitializer.config;
    }

    public void accountInit(Activity activity, AlListener<UserModel> listener) {
        accountProvider.init(activity, listener);
    }

    public void logout(AlListener<UserModel> listener) {
        accountProvider.logout(listener);
    }

    public void removeObserver(Observer observer) {
        accountProvider.deleteObserver(observer);
    }

    public void setDeviceIdentity(String deviceIdentity) {
        deviceProvider.setCustomUid(deviceIdentity);
    }

    public void removeUser(UserModel user) {
        accountProvider.removeUser(user);
    }

    public ChainedMap<String, String> getParamsMap() {
        return deviceProvider.loginParams();
    }

    public void setUdid(String udid) {
        deviceProvider.saveUdid(udid);
    }

    public String getEncodedUid() {
        return deviceProvider.encryptedDeviceId();
    }

    public String getUid() {
        return this.deviceProvider.uid();
    }

    public String getModel() {
        return this.deviceProvider.model();
    }

    public boolean isForCloud() {
        // Reads the global OperateConfig on each call, so OperateCenter must already hold a
        // config.
        return OperateCenter.getInstance().getConfig().isForCloud();
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public AntiAddictionController getAntiAddiction() {
        return antiAddictionController;
    }

    public FabController getFabController() {
        return fabController;
    }

    // Told when the game's window gets its focus back from an SDK page.
    public FabController getFocusObserver() {
        return fabController;
    }

    public DialogHolder getHolder() {
        return dialogHolder;
    }

    public AlListener<Void> getExitListener() {
        return exitListener;
    }

    public OpeResultListener getResultListener() {
        return resultListener;
    }

    /**
     * True both when no time limit was set up and when the time machine reports the limit reached.
     */
    public boolean isTimeUp() {
        return this.timeMachine == null || this.timeMachine.isTimeUp();
    }

    public boolean hasContext() {
        return AlContext.appContext() != null;
    }

    public boolean isLoggedIn() {
        UserModel registeredUser = accountProvider.user;
        return registeredUser != null && registeredUser.isValid();
    }

    public long getLoginTime() {
        return accountProvider.loginTime;
    }

    /**
     * Defaults to true when the preference was never written, so agreement counts as required
     * until stored otherwise.
     */
    public boolean needAgree() {
        return SdkPreference.get("key_need_agree", true);
    }

    /**
     * Initializes the SM provider that DeviceProvider.init skipped while agreement was needed;
     * activityRef must already be set by init or attachContext.
     */
    public void initOperate() {
        deviceProvider.smIdProvider.init();
        DLL.initOperate(activityRef.get());
    }

    @NonNull
    @Override
    public String toString() {
        // Uses getUserOrEmpty, so the text has a user part even when nobody is logged in.
        return "Device: \n" + getUid() + "\n" + getUserOrEmpty().toString();
    }

    public void clearUser() {
        accountProvider.clearUser();
    }

    public TimeMachine getTimeMachine() {
        return timeMachine;
    }

    public String getDeviceIdentity() {
        return deviceProvider.udid();
    }

    /**
     * With no stored user, a new empty UserModel is returned on each call and is not saved, so
     * changes made to it are lost.
     */
    public UserModel getUserOrEmpty() {
        UserModel user = this.accountProvider.user;
        if (user == null) {
            user = new UserModel();
        }
        return user;
    }

}
