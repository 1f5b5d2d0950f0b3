/*
 * Static entry point for game event tracking. The host app calls initWithKeyAndChannelId once from
 * its main process, and that call fills the shared static state: context, app key and channel id.
 * The event methods (register, login, payment, quest, economy, custom, ad and duration events)
 * each check that state and their arguments, then build a JSON payload with EventPacker. That
 * payload carries the cached account and goes to sendOrSave, which posts a SendRecordTask to the
 * module's TaskRunner. Login also starts a home-button thread and a periodic heartbeat Timer.
 * Records saved with addRecordToDbase can be queried by priority and resent through dbHandler on
 * the main looper.
 */
package com.reyun.game.sdk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.ErrorCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.reyun.game.common.EventPacker;
import com.reyun.game.common.SdkUtils;
import com.reyun.game.utils.DatabaseManager;
import com.reyun.game.utils.IDeepLinkListener;
import com.reyun.game.utils.NetworkUtils;
import com.reyun.game.utils.QueryResult;
import com.reyun.game.utils.RequestSender;
import com.reyun.game.utils.SdkCleaner;
import com.reyun.game.utils.SendCallback;
import com.reyun.game.utils.SharedPrefs;
import com.reyun.game.utils.ThreadManager;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields and methods are static, so one tracking session exists per process and every caller
 * shares the same context, key, channel and heartbeat timer.
 */
@SuppressLint("InlinedApi")
public class Tracking {
    private static final String TAG = "GameSDK";
    /**
     * Default for missing values and also the sentinel the event methods test after
     * valueOrDefault; a required argument that comes back equal to it is refused.
     */
    private static final String STR_UNKNOWN = "unknown";
    private static final String VALUE_FROM = "game";

    /**
     * Preference file holding the account and profile fields written by register and login;
     * payment, quest, economy, custom and heartbeat events read the account and server id from it,
     * so they carry whatever the last register or login stored.
     */
    public final static String XML_CACHE = "game_cache";
    public final static String KEY_ACCOUNT = "account";

    public final static String XML_LOGIN = "game_login";

    public final static String XML_INTERVAL = "game_interval";
    public final static String KEY_INTERVAL = "interval";

    public final static String XML_INSTALL = "game_install";

    /**
     * Preference file used by setApplist; KEY_TIME_TRACK holds the millisecond time of the last
     * package-info upload, with -1 meaning none yet.
     */
    public final static String XML_PKG_INFO = "game_pkgInfo";
    public final static String KEY_TIME_TRACK = "time_track";

    /**
     * Set by initWithKeyAndChannelId once the application passes its null check.
     */
    static Application mApplication;

    /**
     * Application context shared by every method; while it is null the event methods return before
     * doing anything, so it doubles as the "initialized" test.
     */
    static Context m_context;

    /**
     * Its pending callbacks and messages are cleared by exitSdk.
     */
    static Handler timeHandler;

    static Handler mainHandler;

    /**
     * App key given to init; each event method rechecks it with isValidAppKey before building a
     * payload.
     */
    static String m_appid;

    /**
     * Keeps "_default_" until init replaces it; a null or empty channel passed to init becomes
     * STR_UNKNOWN via valueOrDefault.
     */
    static String m_channelid = "_default_";

    /**
     * Receives batches of stored records from sendFailureRecord, with the priority in arg1 and the
     * QueryResult as obj.
     */
    private static Handler dbHandler;

    /**
     * When true, sendOrSave never asks for an immediate send, even with the network up.
     */
    public static boolean SEND_DATA_WITH_HEARTBEAT;

    private static IDeepLinkListener deepLinkListener;

    public static IDeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }

    public static void setDeepLinkListener(IDeepLinkListener deepLinkListener) {
        Tracking.deepLinkListener = deepLinkListener;
    }
    /**
     * 心跳数据发送周期
     */
    private static int heartBeatTime() {
        // Period for the heartbeat timer in milliseconds: 30 000 with debug mode on, 300 000
        // otherwise. It is read only when startHeartBeat schedules the task.
        return SdkConfig.debugMode ? 30 * 1000 : 300 * 1000;
    }

    /**
     * 处理HomeBtn的线程
     */
    static HomeBtnThread m_catchHomeBtnThread;

    /**
     * Guards the one-time part of init; exitSdk sets it back to false so a later init runs the
     * whole sequence again.
     */
    private static boolean isSDKInited = false;

    /**
     * Daemon timer, so it does not keep the process alive; startHeartBeat discards it and builds a
     * new one each time.
     */
    static Timer heartBeatTimer = new Timer(true);
    private static TimerTask heartBeatTask;
    static HomeBtnReceiver homeBtnReceiver;

    /**
     * Volatile so a value written on one thread is seen by the others that read it.
     */
    static volatile boolean isSdkExit;

    static {
        // All three handlers are bound to the main looper, so their messages run on the main
        // thread whichever thread posts them.
        timeHandler = new TimeHandler(Looper.getMainLooper());

        mainHandler = new MainHandler(Looper.getMainLooper());
        dbHandler = new DbHandler(Looper.getMainLooper());// 用来处理db中数据重发的handle
    }


    /**
     * 初始化SDK.
     */
    public static void initWithKeyAndChannelId(Application application, String appId, String channelId) {
        // A rejected key leaves the stored one as it was.
        if (!SdkUtils.isValidAppKey(appId)) {
            Log.w(TAG, "Your appKey is incorrect! init failed!");
            return;
        }
        // The key is stored before the application and process checks, so a call with a valid key
        // but a null application, or from a secondary process, still replaces m_appid and
        // m_channelid before it returns.
        m_appid = appId;

        m_channelid = SdkUtils.valueOrDefault(channelId, STR_UNKNOWN, "initWithKeyAndChannelId : channelid is NULL");

        if (application == null || application.getApplicationContext() == null) {
            Log.w(TAG, "appContext can not be null!");
            return;
        }
        mApplication = application;
        m_context = mApplication.getApplicationContext();
        if (m_context == null) {
            Log.e(TAG, "appContext can not be null!");
            return;
        }

        // The process whose name equals the package name is the app's default process; any other
        // process (named with a suffix, for example) stops here.
        String pkgName = SdkUtils.getPackageName(m_context);
        String processName = SdkUtils.getProcessName(m_context, android.os.Process.myPid());
        if (processName == null) {
            Log.e(TAG, "processName is null! init FAILED!");
            return;
        }
        if (pkgName.equals(STR_UNKNOWN)) {
            Log.e(TAG, "pkgName is unknown! init FAILED!");
            return;
        }
        if (!pkgName.equals(processName)) {
            Log.e(TAG, "Only main process can init sdk");
            return;
        }
        // Logged before the isSDKInited test, so a repeated call also prints this line.
        Log.i(TAG, "Initial sdk successful!");

        // A second call returns here, but only after m_appid, m_channelid, mApplication and
        // m_context have been overwritten with its arguments.
        if (isSDKInited) {
            return;
        }
        isSDKInited = true;

        // From Android 10 on, the device identifier comes from the identifier helper library,
        // reached entirely through reflection; older versions go straight to afterInit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                long start;

                // Dynamic proxy that implements IIdentifierListener; every listener callback is
                // routed to InitIdListener's invoke method.
                Object idSupplierProxy = Proxy.newProxyInstance(IIdentifierListener.class.getClassLoader(), new Class[]{IIdentifierListener.class}, new InitIdListener());

                start = System.currentTimeMillis();
                // Looks up InitSdk(Context, boolean, IIdentifierListener) by name and calls it
                // statically (null receiver); the returned Integer is the library's status code.
                java.lang.reflect.Method initMethod = MdidSdkHelper.class.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener.class);

                int errCode = ((Integer) (initMethod.invoke(null, m_context, true, idSupplierProxy))).intValue();
                long consume = System.currentTimeMillis() - start;

                // Each error constant is read by reflection at comparison time. Each synchronous
                // failure branch caches STR_UNKNOWN as the device id and then runs afterInit, so
                // init still completes.
                if (errCode == ((Integer) (ErrorCode.class.getField("INIT_ERROR_DEVICE_NOSUPPORT").get(null))).intValue()) {
                    Log.e(TAG, "不支持的设备");
                    EventPacker.cacheDeviceId(STR_UNKNOWN, false);
                    afterInit();
                } else if (errCode == ((Integer) (ErrorCode.class.getField("INIT_ERROR_LOAD_CONFIGFILE").get(null))).intValue()) {
                    Log.e(TAG, "加载配置文件出错");
                    EventPacker.cacheDeviceId(STR_UNKNOWN, false);
                    afterInit();
                } else if (errCode == ((Integer) (ErrorCode.class.getField("INIT_ERROR_MANUFACTURER_NOSUPPORT").get(null))).intValue()) {
                    Log.e(TAG, "不支持的设备厂商");
                    EventPacker.cacheDeviceId(STR_UNKNOWN, false);
                    afterInit();
                } else if (errCode == ((Integer) (ErrorCode.class.getField("INIT_ERROR_RESULT_DELAY").get(null))).intValue()) {
                    // The result-delay branch calls neither cacheDeviceId nor afterInit, and
                    // neither does a code that matches none of the five constants; in those cases
                    // the rest of initialization depends on the proxied listener.
                    Log.e(TAG, "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                } else if (errCode == ((Integer) (ErrorCode.class.getField("INIT_HELPER_CALL_ERROR").get(null))).intValue()) {
                    Log.e(TAG, "反射调用出错");
                    EventPacker.cacheDeviceId(STR_UNKNOWN, false);
                    afterInit();
                }
                Log.d(TAG, "consume time:" + consume + "ms");
                Log.d(TAG, "return value: " + String.valueOf(errCode));
            } catch (Exception e) {
                // Any reflection failure, such as a missing class, method or field, lands here and
                // falls back to an unknown device id followed by afterInit.
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                EventPacker.cacheDeviceId(STR_UNKNOWN, false);
                afterInit();
            }
        } else {
            // Below Android 10 no device id is cached here before afterInit runs.
            afterInit();
        }
    }

    /**
     * Second stage of init. It requests server time with GetTimeCallback first, then installs
     * InitCallback as the global send callback, registers the Tracking module and starts data
     * collection, all with m_context, which must already be set.
     */
    static void afterInit() {
        GetTimeCallback callback = new GetTimeCallback();
        RequestSender.sendRequest(m_context, "receive/gettime", callback, ModuleName.Tracking);

        SendCallback.setCallback(new InitCallback());
        SdkUtils.registerModule(ModuleName.Tracking, m_context);
        SdkUtils.startDataCollection(m_context);
    }

    /**
     * 注册打点
     */
    public static void setRegisterWithAccountID(String accountId, String accountType, AccountType gender, String age, String serverId, String roleName) {
        // gender must not be null, because its enum name is taken before delegating to
        // setNRegisterWithAccountID.
        setNRegisterWithAccountID(accountId, accountType, gender.name(), age, serverId, roleName);
    }

    /**
     * Rejects the call if init has not run or the key is invalid, then requires an account id. The
     * other fields fall back to STR_UNKNOWN, so an empty age, for example, is sent as "unknown".
     */
    public static void setNRegisterWithAccountID(String accountId, String accountType, String gender, String age, String serverId, String roleName) {
        if (m_context == null) {
            Log.w(TAG, "setNRegisterWithAccountID Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setNRegisterWithAccountID Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        accountId = SdkUtils.valueOrDefault(accountId, STR_UNKNOWN, "setNRegisterWithAccountID Warning: param   accountId is NULL");
        if (STR_UNKNOWN.equals(accountId)) {
            Log.w(TAG, "accountId can not be null! Upload register data failed!");
            return;
        }
        accountType = SdkUtils.valueOrDefault(accountType, STR_UNKNOWN, "setNRegisterWithAccountID Warning: param   accountType is NULL");
        serverId = SdkUtils.valueOrDefault(serverId, STR_UNKNOWN, "setNRegisterWithAccountID Warning: param   serverId is NULL");
        gender = SdkUtils.valueOrDefault(gender, STR_UNKNOWN, "setNRegisterWithAccountID Warning: param   gender is NULL");
        roleName = SdkUtils.valueOrDefault(roleName, STR_UNKNOWN, "setNRegisterWithAccountID Warning: param   roleName is NULL");
        age = SdkUtils.valueOrDefault(age, STR_UNKNOWN, "setNRegisterWithAccountID Warning: param   age is NULL");

        //注：此处代码不要再改变
        try {
            // Profile values are written to preferences before the payload is built, so later
            // events pick up this account, server id and role even if building or sending the
            // register event fails.
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, accountId);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "accountType", accountType);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "gender", gender);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "age", age);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "serverid", serverId);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "role", roleName);
            JSONObject payload = null;
            try {
                payload = EventPacker.buildEvent(Tracking.m_context, Tracking.m_appid, "register", accountId, Tracking.m_channelid);
                // EventPacker.buildEvent returns an object with a "context" child; event-specific
                // fields are added to that child and not to the top level.
                JSONObject context = payload.getJSONObject("context");
                context.put("role", roleName);
                context.put("serverid", serverId);
                context.put("accounttype", accountType);
                context.put("gender", gender);
                context.put("age", age);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Register is sent even when adding extra context fields fails; the stored preferences
            // are already written. No event is sent when none could be built.
            if (payload != null) sendOrSave("register", payload, "receive/register");
        } catch (Exception ignored) {
        }
    }

    /**
     * 登录打点
     *
     * @param accountId 用户ID
     * @param level     用户等级
     * @param serverId  服务器id
     * @param roleName  角色名称
     * @param gender    性别
     * @param age       年龄
     */
    public static void setLoginWithAccountID(String accountId, int level, String serverId, String roleName, AccountType gender, String age) {
        // gender must not be null; its enum name is passed to setNLoginWithAccountID.
        setNLoginWithAccountID(accountId, level, serverId, roleName, gender.name(), age);
    }

    /**
     * Beyond sending the "loggedin" event, each call starts a new home-button thread, runs the
     * login hook of the module's ThreadManager and restarts the heartbeat. Calling it twice
     * therefore starts two HomeBtnThread instances.
     */
    public static void setNLoginWithAccountID(String accountId, int level, String serverId, String roleName, String gender, String age) {
        if (m_context == null) {
            Log.w(TAG, "setNLoginWithAccountID Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setNLoginWithAccountID Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        accountId = SdkUtils.valueOrDefault(accountId, STR_UNKNOWN, "setNLoginWithAccountID Warning: param accountId is NULL");
        if (STR_UNKNOWN.equals(accountId)) {
            Log.w(TAG, "accountId can not be null! Upload login data failed!");
            return;
        }

        serverId = SdkUtils.valueOrDefault(serverId, STR_UNKNOWN, "setNLoginWithAccountID Warning: param serverId is NULL");
        gender = SdkUtils.valueOrDefault(gender, STR_UNKNOWN, "setNLoginWithAccountID Warning: param gender is NULL");
        // Non-positive levels are sent as "-1": a level of 0 becomes "-1" and 12 becomes "12".
        String levelText = level <= 0 ? "-1" : String.valueOf(level);
        roleName = SdkUtils.valueOrDefault(roleName, STR_UNKNOWN, "setNLoginWithAccountID Warning: param roleName is NULL");
        age = SdkUtils.valueOrDefault(age, STR_UNKNOWN, "setNLoginWithAccountID Warning: param age is NULL");

        //后台捕获home按钮动作
        m_catchHomeBtnThread = new HomeBtnThread();
        // A daemon thread does not keep the process alive on its own.
        m_catchHomeBtnThread.setDaemon(true);
        m_catchHomeBtnThread.start();
        ThreadManager.getManager(ModuleName.Tracking).login(m_context, new LoginCallback());
        // Restarts the heartbeat on m_context, replacing any running timer; the first beat follows
        // one second later.
        startHeartBeat(m_context);
        //发送登录打点
        try {
            // Unlike register, gender and age go only into the payload and are not kept in
            // preferences.
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, accountId);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "serverid", serverId);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "level", levelText);
            SharedPrefs.putString(m_context, Tracking.XML_CACHE, "role", roleName);
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "loggedin", accountId, m_channelid);
            JSONObject context = payload.getJSONObject("context");
            context.put("accountid", accountId);
            context.put("serverid", serverId);
            context.put("level", levelText);
            context.put("role", roleName);
            context.put("gender", gender);
            context.put("age", age);
            sendOrSave("loggedin", payload, "receive/loggedin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: context, key, transaction id, payment type, currency length, currency
     * presence, amount. The first failure logs and returns without sending anything.
     */
    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
                                  float virtualCoinAmount, String iapName, long iapAmount, int level) {
        if (m_context == null) {
            Log.w(TAG, "setPayment Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setPayment Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        transactionId = SdkUtils.valueOrDefault(transactionId, STR_UNKNOWN, "调用 setPayment时 transactionId 为空");
        if (STR_UNKNOWN.equals(transactionId)) {
            Log.w(TAG, "setPayment Error: param transactionId cannot be NULL");
            return;
        }

        paymentType = SdkUtils.valueOrDefault(paymentType, STR_UNKNOWN, "调用 setPayment时 paymentType 为空");
        if (STR_UNKNOWN.equals(paymentType)) {
            Log.w(TAG, "setPayment Error: param paymentType cannot be NULL");
            return;
        }

        //货币类型的长度不得大于3
        if (currencyType != null && currencyType.length() > 3) {
            Log.w(TAG, "setPayment Error:param  currencyType's length cannot bigger than 3");
            return;
        }

        currencyType = SdkUtils.valueOrDefault(currencyType, STR_UNKNOWN, "调用 setPayment时 currencyType 为空");
        if (STR_UNKNOWN.equals(currencyType)) {
            Log.w(TAG, "setPayment Error:param  currencyType cannot be NULL");
            return;
        }
        // Only amounts above zero are accepted; 0.0f and -1.5f are refused.
        if (currencyAmount <= 0) {
            Log.w(TAG, "setPayment Error: param currencyAmount cannot <= 0");
            return;
        }
        JSONObject payload = null;
        try {
            // The account comes from preferences, so a payment sent before any register or login
            // carries "unknown".
            payload = EventPacker.buildEvent(m_context, m_appid, "payment", SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If buildEvent failed, payload is null and this line throws; the empty catch absorbs
            // it and the null test below skips sending.
            JSONObject context = payload.getJSONObject("context");
            if (context != null) {
                context.put("transactionId", transactionId);
                context.put("paymentType", paymentType);
                context.put("currencytype", currencyType);
                // Numbers are sent as text through string concatenation, so 6.0f becomes "6.0" and
                // level 12 becomes "12".
                context.put("currencyAmount", currencyAmount + "");
                context.put("virtualcoinamount", virtualCoinAmount + "");
                context.put("iapname", iapName + "");
                context.put("iapamount", iapAmount + "");
                context.put("level", level + "");
            }
        } catch (Exception e) {
        }
        if (payload != null) {
            sendOrSave("payment", payload, "receive/payment");
        }
    }

    /**
     * Uses the same checks as setPayment, but sends the data through setEvent as a custom
     * "paymentStart" event with underscore-prefixed keys. That name is on setEvent's internal
     * list, so no default-event marker is added.
     */
    private static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        if (m_context == null) {
            Log.w(TAG, "setPaymentStart Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setPaymentStart Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        transactionId = SdkUtils.valueOrDefault(transactionId, STR_UNKNOWN, "调用 setPaymentStart时 transactionId 为空");
        if (STR_UNKNOWN.equals(transactionId)) {
            Log.w(TAG, "setPaymentStart Error: param transactionId cannot be NULL");
            return;
        }

        paymentType = SdkUtils.valueOrDefault(paymentType, STR_UNKNOWN, "调用 setPaymentStart时 paymentType 为空");
        if (STR_UNKNOWN.equals(paymentType)) {
            Log.w(TAG, "setPaymentStart Error: param paymentType cannot be NULL");
            return;
        }

        //货币类型的长度不得大于3
        if (currencyType != null && currencyType.length() > 3) {
            Log.w(TAG, "setPayment Error:param  currencyType's length cannot bigger than 3");
            return;
        }

        currencyType = SdkUtils.valueOrDefault(currencyType, STR_UNKNOWN, "调用 setPaymentStart时 currencyType 为空");
        if (STR_UNKNOWN.equals(currencyType)) {
            Log.w(TAG, "setPaymentStart Error: param currencyType cannot be NULL");
            return;
        }
        if (currencyAmount <= 0) {
            Log.w(TAG, "setPaymentStart Error: param currencyamount cannot <= 0");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("_transactionId", transactionId);
        params.put("_paymentType", paymentType);
        params.put("_currencytype", currencyType);
        params.put("_currencyAmount", currencyAmount);
        setEvent("paymentStart", params);
    }

    public static void setQuest(String questid, QuestType status, String questType, int level) {
        // A null status becomes a null name, which setNQuest then refuses.
        setNQuest(questid, status == null ? null : status.name(), questType, level);
    }

    /**
     * Quest id, status and type are all required after valueOrDefault; level is sent as given,
     * with no range check.
     */
    public static void setNQuest(String questid, String status, String questType, int level) {
        if (m_context == null) {
            Log.w(TAG, "setNQuest Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setNQuest Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        if (STR_UNKNOWN.equals(SdkUtils.valueOrDefault(questid, STR_UNKNOWN, "setNQuest warnning: param questId is NULL or EMPTY"))) {
            Log.w(TAG, "setQuest Error: param questId cannot be NULL");
            return;
        }

        String statusValue = SdkUtils.valueOrDefault(status, STR_UNKNOWN, "setNQuest warnning: param status is NULL or EMPTY");

        if (STR_UNKNOWN.equals(statusValue)) {
            Log.w(TAG, "setQuest Error: param status cannot be NULL");
            return;
        }

        if (STR_UNKNOWN.equals(SdkUtils.valueOrDefault(questType, STR_UNKNOWN, "setNQuest warnning: param questType is NULL or EMPTY"))) {
            Log.w(TAG, "setQuest Error: param questType cannot be NULL");
            return;
        }
        if (statusValue.equals("0") || statusValue.equals("1")) {
            // 状态值目前不做额外处理
        } else if (statusValue.equals("2")) {
            // 状态值目前不做额外处理
        }
        try {
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "quest", SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);

            JSONObject context = payload.getJSONObject("context");
            // Server id and role come from preferences written by the last register or login, not
            // from the arguments; channelid is repeated inside the context.
            context.put("serverid", SharedPrefs.getString(m_context, Tracking.XML_CACHE, "serverid", STR_UNKNOWN));
            context.put("channelid", m_channelid);
            context.put("role", SharedPrefs.getString(m_context, Tracking.XML_CACHE, "role", STR_UNKNOWN));
            context.put("level", level + "");

            context.put("questId", questid);
            context.put("queststatus", status);
            context.put("questtype", questType);

            sendOrSave("quest", payload, "receive/quest");

        } catch (Exception ignored) {
        }
    }

    /**
     * Item amount must be at least 1 and the total price must be above -1, so -0.5f passes and
     * -1.0f is refused.
     */
    public static void setEconomy(String itemname, int itemamount, float itemtotalprice, int level) {
        if (m_context == null) {
            Log.w(TAG, "setEconomy Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setEconomy Error: Invalid appId! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (STR_UNKNOWN.equals(SdkUtils.valueOrDefault(itemname, STR_UNKNOWN, " setEconomy Warning: param itemName is NULL"))) {
            Log.w(TAG, "setEconomy Error: itemName cannot be NULL");
            return;
        }
        if (itemamount <= 0) {
            Log.w(TAG, "setEconomy Error: itemAmount cannot <= 0");
            return;
        }
        if (itemtotalprice <= -1) {
            Log.w(TAG, "setEconomy Error: itemTotalPrice cannot <= -1");
            return;
        }
        try {
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "economy", SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);
            JSONObject context = payload.getJSONObject("context");
            context.put("serverid", SharedPrefs.getString(m_context, Tracking.XML_CACHE, "serverid", STR_UNKNOWN));
            context.put("channelid", m_channelid);
            context.put("role", SharedPrefs.getString(m_context, Tracking.XML_CACHE, "role", STR_UNKNOWN));
            context.put("level", level + "");
            context.put("itemname", itemname);
            context.put("itemamount", itemamount + "");
            context.put("itemtotalprice", itemtotalprice + "");
            sendOrSave("economy", payload, "receive/economy");

        } catch (Exception ignored) {
        }

    }

    /**
     * No context or key check here; setEvent performs both, so an uninitialized call is dropped
     * there.
     */
    public static void setOrder(String transactionId, String currencyType, float currencyAmount) {
        if (STR_UNKNOWN.equals(SdkUtils.valueOrDefault(transactionId, STR_UNKNOWN, "调用 setOrder时 transactionId 为空"))) {
            Log.w(TAG, "setOrder Error: param transactionId cannot be NULL");
            return;
        }
        currencyType = SdkUtils.valueOrDefault(currencyType, STR_UNKNOWN, "调用 setPayment时 paymentType 为空");
        if (STR_UNKNOWN.equals(currencyType)) {
            Log.w(TAG, "setOrder Error: param currencyType cannot be NULL");
            return;
        }
        if (currencyAmount <= 0) {
            Log.w(TAG, "setOrder Error: param currencyAmount cannot <= 0");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("_transactionId", transactionId);
        params.put("_currencytype", currencyType);
        params.put("_currencyAmount", currencyAmount);
        // "order" is on setEvent's internal list, so no default-event marker is added to params.
        setEvent("order", params);
    }

    public static String getChannelId() {
        // Null and empty both read as "unknown"; before init the channel still reads "_default_".
        return (m_channelid != null && !"".equals(m_channelid)) ? m_channelid : STR_UNKNOWN;
    }

    public static String getAppId() {
        return (m_appid != null && !"".equals(m_appid)) ? m_appid : STR_UNKNOWN;
    }

    /**
     * Returns STR_UNKNOWN before init; otherwise the value comes from SdkUtils.
     */
    public static String getDeviceId() {
        if (m_context == null) {
            return STR_UNKNOWN;
        }
        return SdkUtils.getDeviceId(m_context);
    }

    public static String getImei2() {
        if (m_context == null) {
            return STR_UNKNOWN;
        }
        return SdkUtils.getImei2(m_context);
    }

    public static String getMeid() {
        if (m_context == null) {
            return STR_UNKNOWN;
        }
        return SdkUtils.getMeid(m_context);
    }

    /**
     * Uploads the package-info snapshot at most once per calendar day, comparing the day-of-year
     * of the stored timestamp with today.
     */
    static void setApplist() {
        if (m_context == null) {
            Log.w(TAG, "setNLoginWithAccountID Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }

        long last = SharedPrefs.getLong(m_context, Tracking.XML_PKG_INFO, Tracking.KEY_TIME_TRACK, -1L);
        // -1 means no upload has been recorded yet, so the day test is skipped.
        if (last != -1) {
            // 同一天内只上报一次
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(last);
            int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(System.currentTimeMillis());
            int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
            if (lastDay == nowDay) {
                return;
            }
        }

        JSONObject data = null;
        try {
            data = getApplistData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the snapshot could not be built, the timestamp is left untouched, so the next call
        // tries again the same day.
        if (data == null) return;

        // The timestamp is stored before the request goes out, so a second call on the same day
        // returns early at the day test.
        SharedPrefs.putLong(m_context, Tracking.XML_PKG_INFO, Tracking.KEY_TIME_TRACK, System.currentTimeMillis());

        PkgInfoCallback callback = new PkgInfoCallback();

        RequestSender.sendRequest(m_context, "receive/pkginfo", data, callback, ModuleName.Tracking);
    }

    /**
     * Builds a "pkgInfo" event for the stored account and adds device IPs, total, mobile and Wi-Fi
     * network traffic, actions and the package list, each taken from SdkUtils.
     */
    private static JSONObject getApplistData() throws JSONException {
        String account = SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN);

        JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "pkgInfo", account, m_channelid);
        JSONObject context = payload.getJSONObject("context");

        context.put("device_ips", SdkUtils.getDeviceIps());
        context.put("netflow", SdkUtils.getNetflow(m_context));
        context.put("netflow_mobile", SdkUtils.getNetflowMobile(m_context));
        context.put("netflow_wifi", SdkUtils.getNetflowWifi(m_context));
        context.put("actions", SdkUtils.getActions());
        context.put("pkglist", SdkUtils.getPkgList(m_context));

        return payload;
    }

    /**
     * Scans the running processes for one whose name equals this package and reports whether its
     * importance is IMPORTANCE_FOREGROUND. No context, no ActivityManager, a null process list or
     * any exception yields false.
     */
    public static boolean isAppOnForeground() {
        if (m_context == null) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // A process entry with a null name ends the scan with false, even if a matching
                // entry would follow it.
                if (appProcess.processName != null) {
                    if (m_context == null) {
                        if (SdkConfig.debugMode) {
                            Log.w(TAG, "=====m_context is null!====");
                        }
                        return false;
                    }
                    if (appProcess.processName.equals(m_context.getPackageName())) {
                        return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                } else {
                    if (SdkConfig.debugMode) {
                        Log.w(TAG, "appProcess.processName is null!");
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug(TAG, "isAppOnForeground!" + e.getMessage());
        }

        // Reached when no running process matches the package name.
        return false;
    }

    /**
     * 结束sdk所有操作.
     */
    public static void exitSdk() {
        // Collection and all timers are stopped and the cleaner runs before timeHandler's queue is
        // emptied; ExitTask then runs on the module runner 500 ms later (1000 / 2).
        isSDKInited = false;
        SdkUtils.stopDataCollection();
        SdkUtils.stopAllTimers();
        SdkCleaner.clean();
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        TaskRunner.getRunner(ModuleName.Tracking).postDelayed(new ExitTask(), 1000 / 2);
    }

    /**
     * Copies only the top-level keys of json into a new raw HashMap, so nested objects and arrays
     * stay JSONObject and JSONArray values. A JSONException ends the copy early, with the keys
     * read so far.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Map jsonToMap(JSONObject json) {
        Map map = new HashMap();
        Iterator<String> keys = json.keys();

        try {
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    public static void setEvent(String eventName) {
        setEvent(eventName, null);
    }

    /**
     * Checks context, app key and map keys (in that order) before the event name. The payload is
     * sent as type "userEvent" to receive/event whatever the event name is.
     */
    public static void setEvent(String eventName, @SuppressWarnings("rawtypes") Map parameters) {
        if (m_context == null) {
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setEvent Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        String invalidKey = SdkUtils.findInvalidKey(parameters);
        if (invalidKey != null) {
            Log.w(TAG, "setEvent Error: Invalid key of map " + invalidKey);
            return;
        }
        eventName = SdkUtils.valueOrDefault(eventName, STR_UNKNOWN, "调用setEvent时 eventName 为空");
        if (STR_UNKNOWN.equals(eventName)) {
            Log.w(TAG, "setEvent Error: param eventName cannot be NULL");
            return;
        }
        // Internal event names (electricity, gyro, paymentStart, exception, order, invoke) are
        // sent as they are; every other name gets a marker entry with value "1".
        if (!("electricityDataEvent".equals(eventName) || "gyroDataEvent".equals(eventName) || "paymentStart".equals(eventName) || "exception".equals(eventName) || "order".equals(eventName) || "invoke".equals(eventName))) {
            if (parameters == null) {
                // A caller's non-null map is modified in place, so after the call it holds the
                // marker entry too.
                parameters = new HashMap();
            }
            parameters.put("_isReyunDefaultEvent", "1");
        }
        try {
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, eventName, SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);
            // The parameter entries are copied into the built payload by SdkUtils.putMapIntoJson
            // before sending.
            SdkUtils.putMapIntoJson(parameters, payload);
            sendOrSave("userEvent", payload, "receive/event");

        } catch (Exception ignored) {
        }
    }

    /**
     * setEvent方法增加Json字串参数的方法
     *
     * @param eventName 事件名称
     * @param jsonStr   :json字串参数
     */
    public static void setEventJsonString(String eventName, String jsonStr) {
        try {
            // Text that does not parse as JSON logs a stack trace and nothing is sent.
            JSONObject jsonObject = new JSONObject(jsonStr);
            setEvent(eventName, jsonToMap(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setEncrypt(boolean needCrypt) {
        SdkConfig.encrypt = needCrypt;
    }

    public static void setUseTcp(boolean useTcp) {
        SdkConfig.useTcp = useTcp;
    }

    /**
     * Also sets the heartbeat period, but a running timer keeps its old period until
     * startHeartBeat runs again.
     */
    public static void setDebugMode(boolean debugMode) {
        SdkConfig.debugMode = debugMode;
    }

    public static void setPageDuration(String pageid, long pageduration) {
        // No init check here; before init the build or send fails inside the try and nothing is
        // reported. A null pageid throws at length() and is swallowed the same way.
        try {
            if (pageid.length() > 64) {
                // Keeps the last 64 characters: a 100-character id becomes characters 36 to 99.
                pageid = pageid.substring(pageid.length() - 64);
            }
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "pageduration", SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);
            JSONObject context = payload.getJSONObject("context");
            // Session id is the MD5 of the device id followed by the creation timestamp read back
            // from the built context, falling back to "unknown" and the current time when either
            // is missing.
            context.put("_sessionid", SdkUtils.md5(context.optString("_deviceid", STR_UNKNOWN) + context.optLong("_create_timestamp", System.currentTimeMillis())));
            context.put("_pageid", pageid);
            // Integer division turns milliseconds into whole seconds, so 2500 becomes 2 and 999
            // becomes 0.
            context.put("_pageduration", pageduration / 1000);
            sendOrSave("pageduration", payload, "receive/viewend");
        } catch (Exception ignored) {
        }
    }

    /**
     * Same shape as setPageDuration without a page id: duration is sent in whole seconds, with a
     * session id derived the same way from the built context.
     */
    public static void setAppDuration(long appduration) {
        try {
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "appduration", SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);
            JSONObject context = payload.getJSONObject("context");
            String sessionid = SdkUtils.md5(context.optString("_deviceid", STR_UNKNOWN) + context.optLong("_create_timestamp", System.currentTimeMillis()));
            context.put("_appduration", appduration / 1000);
            context.put("_sessionid", sessionid);
            sendOrSave("appduration", payload, "receive/appduration");
        } catch (Exception ignored) {
        }
    }

    public static void setAdShow(String adPlatform, String adId) {
        if (m_context == null) {
            Log.w(TAG, "setAdShow Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setAdShow Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        // TextUtils.isEmpty refuses both null and "", which differs from the valueOrDefault test
        // used elsewhere.
        if (TextUtils.isEmpty(adPlatform)) {
            Log.w(TAG, "setAdShow Error: adPlatform cannot be NULL");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Log.w(TAG, "setAdShow Error: adId cannot be NULL");
            return;
        }
        try {
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "adshow", SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);
            JSONObject context = payload.getJSONObject("context");
            context.put("_adPlatform", adPlatform);
            context.put("_adId", adId);
            sendOrSave("adshow", payload, "receive/adshow");
        } catch (Exception ignored) {
        }
    }

    /**
     * Identical checks to setAdShow; only the event name "adclick" and the path receive/adclick
     * differ.
     */
    public static void setAdClick(String adPlatform, String adId) {
        if (m_context == null) {
            Log.w(TAG, "setAdClick Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (!SdkUtils.isValidAppKey(m_appid)) {
            Log.w(TAG, "setAdClick Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        if (TextUtils.isEmpty(adPlatform)) {
            Log.w(TAG, "setAdClick Error: adPlatform cannot be NULL");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Log.w(TAG, "setAdClick Error: adId cannot be NULL");
            return;
        }
        try {
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "adclick", SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN), m_channelid);
            JSONObject context = payload.getJSONObject("context");
            context.put("_adPlatform", adPlatform);
            context.put("_adId", adId);
            sendOrSave("adclick", payload, "receive/adclick");
        } catch (Exception ignored) {
        }
    }

    static Context getContext() {
        return m_context;
    }

    /**
     * Only decides whether the record should go out now. The send or save itself runs later in
     * SendRecordTask on the module's TaskRunner, so this returns at once.
     */
    static void sendOrSave(
            String eventType,// 事件类型
            JSONObject eventData,// 事件数据
            String api // 请求的地址
    ) {
        // Network state is sampled when the event is queued, not when the task runs; with
        // SEND_DATA_WITH_HEARTBEAT on, isSendNow is always false.
        boolean isSendNow = NetworkUtils.isNetworkAvailable(m_context) && !SEND_DATA_WITH_HEARTBEAT;
        TaskRunner.getRunner(ModuleName.Tracking).post(new SendRecordTask(eventType, eventData, isSendNow, api));
    }

    /**
     * priority is used both for the query and as arg1 of the message. The records are
     * handed to dbHandler, so resending continues on the main looper.
     */
    static void sendFailureRecord(int priority) {
        SdkUtils.logDebug("TAG", "发送失败的数据");
        try {
            QueryResult result = queryRecordFromDatabase(priority);
            // A database error also gives null from queryRecordFromDatabase and ends here with the
            // same log line.
            if (result == null || result.records == null || result.records.size() == 0) {
                Log.i(TAG, "There is no more data need to resend.");
                return;
            }
            // Message what is 1; the QueryResult travels as obj and the same priority as arg1.
            dbHandler.sendMessage(dbHandler.obtainMessage(1, priority, 0, result));
        } catch (Exception e) {
            SdkUtils.logDebug(TAG, "sendFailureRecord!" + e.getMessage());
        }
    }

    /**
     * The given context replaces m_context even when it is null. A null stops the heartbeat setup
     * but leaves m_context null, so event methods then return early.
     */
    public static void startHeartBeat(Context context) {
        m_context = context;
        if (m_context == null) {
            return;
        }
        // stopHeartBeat cancels and nulls both fields; a cancelled Timer cannot schedule again, so
        // a new daemon Timer is created next.
        stopHeartBeat();
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
        heartBeatTimer = new Timer(true);
        // A TimerTask can be scheduled only once. stopHeartBeat above has already cancelled and
        // nulled heartBeatTask, so a fresh HeartBeatTask is built here on every start.
        heartBeatTask = heartBeatTask == null ? new HeartBeatTask() : heartBeatTask;

        if (heartBeatTimer != null && heartBeatTask != null) {
            try {
                // The period follows debugMode when the heartbeat starts: 30 000 ms in debug mode,
                // otherwise 300 000 ms. The first beat runs 1 s after scheduling.
                heartBeatTimer.schedule(heartBeatTask, 1000, heartBeatTime());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds a heartbeat for the stored account and server id, stores it with persistEvent and
     * cacheEvent, and only then posts a HeartBeatSender with the same payload to the module
     * runner. Any failure is swallowed and that beat is skipped.
     */
    static void sendHeartBeatData() {
        String accountId = SharedPrefs.getString(m_context, Tracking.XML_CACHE, Tracking.KEY_ACCOUNT, STR_UNKNOWN);
        String serverId = SharedPrefs.getString(m_context, Tracking.XML_CACHE, "serverid", STR_UNKNOWN);

        try {
            JSONObject payload = EventPacker.buildEvent(m_context, m_appid, "heartbeat", accountId, Tracking.m_channelid);
            payload.getJSONObject("context").put("serverid", serverId);
            EventPacker.persistEvent(payload, m_context);
            EventPacker.cacheEvent(payload, m_context);
            TaskRunner.getRunner(ModuleName.Tracking).post(new HeartBeatSender(payload));
        } catch (Exception ignored) {
        }
    }

    /**
     * Both fields are nulled after cancelling, so a second call finds nothing to cancel.
     */
    public static void stopHeartBeat() {
        SdkUtils.logDebug(TAG, "=============停下来了===========");
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
        if (heartBeatTask != null) {
            heartBeatTask.cancel();
            heartBeatTask = null;
        }
    }


    /**
     * Interning lets == compare against the pooled literals: new String("receive/event") interns
     * to the literal and maps to 7. Null or any unlisted path gives -1, and the codes do not
     * follow the order of the branches.
     */
    public static byte mapApi2Byte(String api) {
        byte ret = -1;
        api = api == null ? null : api.intern();
        if (api == "receive/batch") {// 批量发送
            ret = 1;
        } else if (api == "receive/startup") {// 系统启动
            ret = 3;
        } else if (api == "receive/register") {// 注册
            ret = 4;
        } else if (api == "receive/install") {// 安装
            ret = 2;
        } else if (api == "receive/loggedin") {// 登陆
            ret = 5;
        } else if (api == "receive/payment") {// 支付
            ret = 6;
        } else if (api == "receive/event") {// 用户自定义事件
            ret = 7;
        } else if (api == "receive/gettime") {// 获取服务器时间
            ret = 0;
        } else if (api == "receive/pkginfo") {// 应用程序列表
            ret = 17;
        } else if (api == "dpquery") {
            ret = 13;
        } else if (api == "receive/appduration") {// APP时长
            ret = 16;
        } else if (api == "receive/viewend") {// 页面时长
            ret = 14;
        } else if (api == "receive/adshow") {// 广告曝光
            ret = 10;
        } else if (api == "receive/adclick") {// 广告点击
            ret = 11;
        } else if (api == "receive/heartbeat") {// 心跳数据
            ret = 18;
        } else if (api == "receive/quest") {// 任务事件
            ret = 20;
        } else if (api == "receive/economy") {
            ret = 19;
        }
        return ret;
    }

    /**
     * Stores the event name, the payload as UTF-8 bytes and the priority. It returns the value
     * from insert, or -1 when any step throws.
     */
    public static long addRecordToDbase(String what, JSONObject value, int priority) {
        try {
            // A null payload gives null bytes, which are put into the row as they are.
            byte[] bdata = jsonObjToByteArray(value);
            ContentValues values = new ContentValues();
            values.put("what", what);
            values.put("value", bdata);
            values.put("priority", priority);
            return DatabaseManager.getDatabase(m_context, ModuleName.Tracking).insert(values);
        } catch (Exception e) {
            SdkUtils.logError(TAG, "Exception in addRecordToDbase:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Any exception becomes null, which sendFailureRecord reads as nothing to resend.
     */
    private static QueryResult queryRecordFromDatabase(int priority) {
        try {
            return DatabaseManager.getDatabase(m_context, ModuleName.Tracking).query(priority);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The row id is passed as its decimal string; failures are only logged.
     */
    public static void deleteRecordFromDatabase(long id) {
        try {
            DatabaseManager.getDatabase(m_context, ModuleName.Tracking).delete(String.valueOf(id));
        } catch (Exception e) {
            SdkUtils.logError(TAG, "Exception in deleteRecordFromDatabase:" + e.getMessage());
        }
    }

    /**
     * Registers HomeBtnReceiver for ACTION_CLOSE_SYSTEM_DIALOGS, a broadcast the system sends when
     * system dialogs are closed, such as on a home press. The receiver is kept in homeBtnReceiver.
     */
    @SuppressWarnings("deprecation")
    private static void sdkListenerHomeBtn() {
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeBtnReceiver = new HomeBtnReceiver();
        m_context.registerReceiver(homeBtnReceiver, filter);
    }


    /**
     * Returns the UTF-8 bytes of the JSON text, or null for a null object or an encoding failure.
     */
    private static byte[] jsonObjToByteArray(JSONObject json) {
        try {
            if (json != null) {
                return json.toString().getBytes("utf-8");
            }
        } catch (Exception ignored) {

        }
        return null;
    }

}
