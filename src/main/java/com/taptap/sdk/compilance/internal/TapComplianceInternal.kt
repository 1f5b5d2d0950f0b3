/*
 * Runs the compliance startup flow as one process-wide singleton and keeps its shared state: play
 * flags, session id, weak activity references and registered callbacks. startupWithTapTap loads
 * the real-name config, then checkUserIdentification tries a cached token, a token upgrade, a
 * remote query and Tap-token verification in turn. Each path ends in handleVerifyResult or
 * handleVerifyError, which bind the user, show a reminder or open the authorization dialog.
 * Outcomes come back as codes to notifyMessageInternal, which updates isRunning and canPlay,
 * records tracker events, shows reminder dialogs and posts dispatches to the main thread. A
 * separate test-environment mode overlays a tips view on the current activity.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import android.view.View
import com.taptap.sdk.compilance.HealthReminderCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.TapTapComplianceCallback
import com.taptap.sdk.compilance.api.ConfigApi
import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.api.PaymentApi
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.bean.VERIFY_STATE_SUCCESS
import com.taptap.sdk.compilance.bean.VERIFY_STATE_WAITING
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.constants.HealthReminderConstants
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.compilance.model.TimingModel
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.compilance.widget.dialog.HealthReminderDialog
import com.taptap.sdk.compilance.widget.dialog.RealNameVerifyDialog
import com.taptap.sdk.compilance.widget.dialog.TapAuthorizationDialog
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.service.CoreService
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import com.taptap.sdk.openlog.api.OpenLogService
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonElement
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference

/**
 * KoinComponent lets the two `by inject()` services be resolved lazily from Koin on first use.
 */
object TapComplianceInternal : KoinComponent {

    private val coreService: CoreService by inject()
    private val openLogService: OpenLogService by inject()

    /**
     * A single lazy instance is used, so the unregister calls in exitTestEnvironment, unbindUser
     * and unbindUserWithoutNotification match the registration in enterTestEnvironment.
     */
    internal val appLifecycleCallback by lazy { AppLifecycleCallback() }

    var regionType: Int = 0

    /**
     * When false, getCurrentAgeLimit and getUserAgeRange return -1 whatever the current user
     * holds.
     */
    var withUserAgeInfo: Boolean = true

    var showSwitchAccount: Boolean = false

    /**
     * Gates showTestEnvironmentTips; set through either setTestEnvironment overload.
     */
    private var isTestEnvironment = false

    /**
     * Test-mode tips state: -1 when not attached, 0 once attaching has started.
     * */
    @Volatile
    internal var attachState = -1

    /**
     * Activity the tips view is considered attached to. show returns early when asked for this
     * same activity, and hide removes the view only from it. Weak, so the singleton does not keep
     * the activity alive.
     */
    internal var currentActivity: WeakReference<Activity>? = null

    /**
     * Activity a tips attach was requested for; set before the show task is posted and cleared on
     * hide.
     */
    internal var destActivity: WeakReference<Activity>? = null

    /**
     * View that hideTestEnvironmentTips removes from currentActivity's window manager.
     */
    internal var testModeTipsView: WeakReference<View>? = null

    /**
     * Set on each startup; showReminderDialog silently does nothing once this is null or its
     * activity has been collected.
     */
    internal var gameActivity: WeakReference<Activity>? = null

    var clientId: String = ""

    //合规服务的用户id（非bindUser的参数userId）
    var userId: String = ""

    /**
     * One-shot flag: checkRealNameTips shows the success toast at most once and then clears it.
     */
    internal var isFirstUseTapRealName = false

    /**
     * Reset to false by each goTapFastAuth call. Selects "manual_verify" or "fast_verify" in every
     * tracker event for the session.
     */
    internal var isManuallyVerify = false

    /**
     * Set when login succeeds for a non-adult, so LOGIN_SUCCESS is held back until
     * noticeGamePlayable releases it once.
     */
    private var noticeGameCanPlay = false

    /**
     * Blocks a second startupWithTapTap until SWITCH_ACCOUNT, REAL_NAME_STOP, LOGIN_SUCCESS,
     * AGE_LIMIT or INVALID_CLIENT_OR_NETWORK_ERROR clears it. Volatile so writes made in callbacks
     * are seen by the next startup check.
     */
    @Volatile
    internal var isRunning = false

    /**
     * Set true only on LOGIN_SUCCESS. enterGame and leaveGame touch the timer only while it is
     * true.
     */
    internal var canPlay = false

    /**
     * Regenerated on each startup so trackStart and the later trackSuccess/Cancel/Fail events
     * share one id.
     */
    internal var currentSessionId: String = ""

    internal val complianceCallbacks: MutableList<TapTapComplianceCallback> = ArrayList()


    /**
     * Starts timing only with a bound user, playing allowed and no timer already running, so
     * repeated calls do not bind twice.
     */
    internal fun enterGame() {
        TapLogger.logi(
            LOGGER_TAG,
            "enterGame: current user=${UserModel.currentUser}, is timing=${TimingModel.isTiming}, can play=$canPlay"
        )
        if (UserModel.currentUser != null && !TimingModel.isTiming && canPlay) {
            TimingModel.bind()
        }
    }

    /**
     * Unlike enterGame, this does not check isTiming, so it unbinds even when no timer was
     * started.
     */
    internal fun leaveGame() {
        TapLogger.logi(
            LOGGER_TAG,
            "leaveGame: current user=${UserModel.currentUser}, is timing=${TimingModel.isTiming}, can play=$canPlay"
        )
        if (UserModel.currentUser != null && canPlay) {
            TimingModel.unbind()
        }
    }

    internal fun checkPlayable(bindCallback: TapTapCallback<Any?>?) {
        // The wrapper is built before the request, so the same instance gets the result that is
        // posted back to the main thread.
        val checkPlayableCallback = CheckPlayableCallback(bindCallback)
        PlayLogModel.checkUserState(object : TapTapCallback<Pair<Boolean, CheckPlayResult>> {
            // The result is handled on the main thread, where the reminder dialogs are shown.
            override fun onSuccess(result: Pair<Boolean, CheckPlayResult>) {
                runOnMain { checkPlayableCallback.onSuccess(result) }
            }

            override fun onFail(exception: TapTapException) {
                runOnMain { checkPlayableCallback.onFail(exception) }
            }
        })
    }

    /**
     * Returns without effect when test mode is off, the activity is null, an attach has already
     * started (attachState >= 0) or the tips already sit on this activity.
     */
    internal fun showTestEnvironmentTips(activity: Activity?) {
        if (!isTestEnvironment) {
            return
        }
        if (activity == null) {
            return
        }
        if (attachState <= -1) {
            if (currentActivity?.get() == activity) {
                return
            }
            // Set before posting the task, so a second call made before the task runs stops at the
            // attachState check.
            attachState = 0
            destActivity = WeakReference(activity)
            runOnMain(ShowTestEnvironmentTipsTask(activity))
        }
    }

    /**
     * Acts only once an attach has started and the activity is not destroyed. The view is removed
     * only when this activity is the one holding it, but both references and attachState are reset
     * in every case that passes the guard.
     */
    internal fun hideTestEnvironmentTips(activity: Activity?) {
        if (activity != null && attachState >= 0 && !activity.isDestroyed) {
            attachState = -1
            if (currentActivity?.get() == activity) {
                activity.windowManager.removeViewImmediate(testModeTipsView?.get())
            }
            currentActivity = null
            destActivity = null
        }
    }

    /**
     * Skips when an attach is already under way. Otherwise it shows the tips and registers
     * lifecycle callbacks, so later activities can be handled by appLifecycleCallback.
     */
    private fun enterTestEnvironment(activity: Activity?) {
        activity?.run {
            if (attachState > -1) {
                return
            }
            showTestEnvironmentTips(this)
            TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(appLifecycleCallback)
        }
    }

    /**
     * Does nothing unless a tips activity is still referenced. Then it unregisters the lifecycle
     * callbacks before hiding the tips on that activity.
     */
    private fun exitTestEnvironment() {
        currentActivity?.get()?.run {
            TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(appLifecycleCallback)
            hideTestEnvironmentTips(this)
        }
    }

    /**
     * A non-empty cached v2 token is treated as an already successful verification and goes
     * straight to binding without a network call.
     */
    internal fun checkUserIdentification(activity: Activity) {
        val cachedToken = TapComplianceSettings.getCachedAccessTokenV2()
        if (cachedToken.isNotEmpty()) {
            TapLogger.logi(LOGGER_TAG, "continue with cached access token v2")
            handleVerifyResult(activity, IdentityVerifyState(VERIFY_STATE_SUCCESS, cachedToken))
        } else {
            tryUpgradeToken(activity)
        }
    }

    /**
     * A success with a null state ends the flow here. A failure falls back to verifyFromServer
     * without switching to the main thread, since that method only issues another request.
     */
    private fun tryUpgradeToken(activity: Activity) {
        TapLogger.logi(LOGGER_TAG, "try upgrade token")
        IdentityVerifyApi.upgradeToken(object : TapTapCallback<IdentityVerifyState?> {
            override fun onSuccess(verifyState: IdentityVerifyState?) {
                runOnMain {
                    verifyState?.run {
                        logInfo("upgrade token success")
                        handleVerifyResult(activity, this)
                    }
                }
            }

            override fun onFail(exception: TapTapException) {
                logError("upgrade token failed", exception)
                verifyFromServer(activity)
            }
        })
    }

    /**
     * Tap login takes precedence: when logged in, the returned state is ignored and verification
     * goes through the Tap token. Without Tap login, a null state or a request failure opens the
     * authorization dialog.
     */
    internal fun verifyFromServer(activity: Activity) {
        IdentityVerifyApi.requestIdentityVerifyInfoRemotely(object :
            TapTapCallback<IdentityVerifyState?> {
            override fun onSuccess(verifyState: IdentityVerifyState?) {
                runOnMain {
                    logInfo("request identity verify info remotely success")
                    if (TapLoginModel.isTapLoggedIn()) {
                        verifyWithTapToken(activity)
                    } else if (verifyState != null) {
                        logInfo("no tap login, need to login")
                        handleVerifyResult(activity, verifyState)
                    } else {
                        handleVerifyError(activity)
                    }
                }
            }

            override fun onFail(exception: TapTapException) {
                logError("request identity verify info remotely failed", exception)
                handleVerifyError(activity)
            }
        })
    }

    /**
     * A success carrying a null state ends the flow with nothing shown.
     */
    internal fun verifyWithTapToken(activity: Activity) {
        IdentityVerifyApi.getTokenWithTapToken(null, object :
            TapTapCallback<IdentityVerifyState?> {
            override fun onSuccess(verifyState: IdentityVerifyState?) {
                runOnMain {
                    verifyState?.run {
                        logInfo("verify with tap token success")
                        handleVerifyResult(activity, this)
                    }
                }
            }

            override fun onFail(exception: TapTapException) {
                logError("verify with tap token failed", exception)
                // A failure opens the authorization dialog; going back to verifyFromServer would
                // return here while Tap login is present, without end.
                runOnMain { handleVerifyError(activity) }
            }
        })
    }

    /**
     * Forwards the verify state it was given, not the fetched config, on the main thread; the
     * config itself is only logged here.
     */
    private fun fetchUserAntiConfig(
        verifyState: IdentityVerifyState,
        callback: TapTapCallback<IdentityVerifyState?>?
    ) {
        ConfigApi.fetchUserAntiConfig(object : TapTapCallback<UserAntiConfig?> {
            override fun onSuccess(antiConfig: UserAntiConfig?) {
                logInfo("fetch user anti config success: antiConfig=$antiConfig")
                runOnMain {
                    callback?.onSuccess(verifyState)
                }
            }

            override fun onFail(exception: TapTapException) {
                logWarn("fetch user anti config failed: ${exception.message}")
                runOnMain {
                    callback?.onFail(exception)
                }
            }
        })
    }

    /**
     * Public entry point for the compliance check; ignored while another check is running.
     */
    fun startupWithTapTap(activity: Activity, userIdentity: String) {
        if (isRunning) {
            logInfo("try startup failed, cause another check is running")
            return
        }
        isRunning = true
        currentSessionId = generateSessionId()
        ComplianceTracker.trackStart("startup", currentSessionId)
        gameActivity = WeakReference(activity)
        TapLogger.logi(LOGGER_TAG, "startup check anti-addiction")
        // The same identity goes to the core service and to userId, which sendDurationExtra and
        // showRealNameDialog read.
        coreService.gameUserId = userIdentity
        userId = userIdentity
        ComplianceUIHelper.showLoading(activity)
        // Success and failure both continue to identification, so a failed config fetch never
        // stops startup.
        ConfigApi.fetchRealNameConfig(object : TapTapCallback<RealNameConfig?> {
            override fun onSuccess(config: RealNameConfig?) {
                logInfo("fetch realname config success")
                checkUserIdentification(activity)
            }

            override fun onFail(exception: TapTapException) {
                logWarn("fetch realname config failed, use default config: ${exception.message}")
                checkUserIdentification(activity)
            }
        })
    }

    /**
     * Every verification failure, remote or Tap-token, ends in the authorization dialog.
     */
    internal fun handleVerifyError(activity: Activity) {
        TapLogger.logi(LOGGER_TAG, "handle verify error")
        goTapFastAuth(activity)
    }

    /**
     * Success binds the token with no bindCallback. Waiting shows the under-certification
     * reminder. Any other state, including unknown values, opens the authorization dialog.
     */
    internal fun handleVerifyResult(activity: Activity, verifyState: IdentityVerifyState) {
        TapLogger.logi(LOGGER_TAG, "handle verify result: result=$verifyState")
        when (verifyState.verifyState) {
            VERIFY_STATE_SUCCESS -> {
                bindUser(verifyState.accessToken)
            }
            VERIFY_STATE_WAITING -> {
                showReminderDialog(HealthReminderConstants.TYPE_DURING_CERTIFICATION, reminderHealthCallback = HandleVerifyResultCallback())
            }
            else -> {
                goTapFastAuth(activity)
            }
        }
    }

    /**
     * isTapUser needs a Tap login whose token passes checkAccessTokenLocally(null) as false. The
     * manual option is offered only when the loaded real-name config enables it, and defaults to
     * false when no config was loaded.
     */
    private fun goTapFastAuth(activity: Activity) {
        TapLogger.logi(LOGGER_TAG, "go tap fast auth")
        isManuallyVerify = false
        val isTapUser = TapLoginModel.isTapLoggedIn() && !TapLoginModel.checkAccessTokenLocally(null)
        val enableManual = TapComplianceSettings.realNameConfig?.manualAuthEnable ?: false
        val authorizationDialog =
            TapAuthorizationDialog.newInstance(
                isTapUser,
                enableManual,
                GoTapFastAuthDialogCallback(activity, enableManual)
            )
        if (!authorizationDialog.isAdded) {
            authorizationDialog.show(
                activity.fragmentManager,
                "TapAuthorizationDialog"
            )
        }
    }

    /**
     * Passes the compliance userId, not the Tap account, to the dialog.
     */
    internal fun showRealNameDialog(activity: Activity) {
        val realNameVerifyDialog = RealNameVerifyDialog.newInstance(
            userId, callback = RealNameDialogCallback()
        )
        if (!realNameVerifyDialog.isAdded) {
            realNameVerifyDialog.show(
                activity.fragmentManager,
                "RealNameVerifyDialog"
            )
        }
    }

    /**
     * Uses the caller's activity, whereas showReminderDialog always uses gameActivity.
     */
    internal fun showUnderReviewDialog(activity: Activity) {
        val underReviewDialog = HealthReminderDialog.newInstance(
            HealthReminderConstants.TYPE_DURING_CERTIFICATION, reminderCallback = ShowUnderReviewDialogCallback()
        )
        if (!underReviewDialog.isAdded) {
            underReviewDialog.show(
                activity.fragmentManager,
                "UnderReviewDialog"
            )
        }
    }

    /**
     * Synchronized; adding a callback that is already in the list has no effect.
     */
    @Synchronized
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        if (complianceCallbacks.contains(callback)) {
            return
        }
        complianceCallbacks.add(callback)
    }

    fun unregisterComplianceCallback(callback: TapTapComplianceCallback) {
        complianceCallbacks.remove(callback)
    }

    /**
     * Delivery to the callbacks is posted to the main thread; the returned Job lets callers wait
     * for or cancel it.
     */
    private fun dispatchComplianceMessage(code: Int, extra: Map<String, Any>? = null): Job {
        return runOnMain(DispatchComplianceMessageTask(code, extra))
    }

    /**
     * Shows on gameActivity's fragment manager whatever activity the flow started from, and
     * silently returns when that activity is gone.
     */
    internal fun showReminderDialog(
        remindType: Int,
        title: String = "",
        desc: String = "",
        negativeText: String = "",
        positiveText: String = "",
        reminderHealthCallback: HealthReminderCallback? = null
    ) {
        if (gameActivity == null || gameActivity?.get() == null) {
            return
        }
        val healthReminderDialog =
            HealthReminderDialog.newInstance(
                remindType,
                title,
                desc,
                positiveText,
                negativeText,
                reminderHealthCallback
            )
        if (!healthReminderDialog.isAdded) {
            healthReminderDialog.show(
                gameActivity?.get()?.fragmentManager,
                "HealthReminderDialog"
            )
        }
    }

    /**
     * False when there is no user or isAdult is null.
     */
    private fun isAdult(): Boolean {
        return UserModel.currentUser?.isAdult ?: false
    }

    /**
     * handle event control in client side
     * */
    fun notifyMessageInternal(type: Int, extra: Map<String, Any>? = null) {
        // Missing or non-string values become empty strings, which the reminder dialog then
        // receives.
        val title = extra?.get(BundleKey.TITLE) as? String ?: ""
        val description = extra?.get(BundleKey.DESCRIPTION) as? String ?: ""
        when (type) {
            ComplianceMessage.EXITED -> {
                canPlay = false
                sendDurationExtra()
                dispatchComplianceMessage(type)
            }
            // Clears isRunning so a new startup can run for the next account.
            ComplianceMessage.SWITCH_ACCOUNT -> {
                isRunning = false
                canPlay = false
                sendDurationExtra()
                dispatchComplianceMessage(type)
            }
            // unbindUser re-enters this method with EXITED, so callbacks get EXITED and
            // NotifyMessageInternalTask is posted twice.
            ComplianceMessage.TOKEN_EXPIRED -> {
                unbindUser()
            }
            ComplianceMessage.REAL_NAME_STOP -> {
                isRunning = false
                ComplianceTracker.trackCancel(
                    "startup",
                    currentSessionId,
                    mapOf("identity_verify_type" to if (isManuallyVerify) "manual_verify" else "fast_verify")
                )
                dispatchComplianceMessage(type)
            }
            // The callback dispatch happens inside handleLoginSuccess, and only for adults; minors
            // wait for noticeGamePlayable.
            ComplianceMessage.LOGIN_SUCCESS -> {
                isRunning = false
                canPlay = true
                handleLoginSuccess()
                ComplianceTracker.trackSuccess(
                    "startup",
                    currentSessionId,
                    mapOf("identity_verify_type" to if (isManuallyVerify) "manual_verify" else "fast_verify")
                )
            }
            // Recorded as a successful startup, since verification finished even though play is
            // refused.
            ComplianceMessage.AGE_LIMIT -> {
                isRunning = false
                canPlay = false
                dispatchComplianceMessage(type)
                ComplianceTracker.trackSuccess(
                    "startup",
                    currentSessionId,
                    mapOf("identity_verify_type" to if (isManuallyVerify) "manual_verify" else "fast_verify")
                )
            }
            // One of only two paths that forward extra to callbacks; the other is the restrict and
            // limit reminders.
            ComplianceMessage.INVALID_CLIENT_OR_NETWORK_ERROR -> {
                isRunning = false
                canPlay = false
                dispatchComplianceMessage(type, extra)
                ComplianceTracker.trackFail(
                    "startup",
                    currentSessionId,
                    mapOf("identity_verify_type" to if (isManuallyVerify) "manual_verify" else "fast_verify"),
                    type,
                    "invalid client or network error"
                )
            }
            // These leave isRunning unchanged; only PERIOD_RESTRICT and DURATION_LIMIT clear
            // canPlay, inside handleRemindType.
            ComplianceMessage.PERIOD_RESTRICT,
            ComplianceMessage.DURATION_LIMIT,
            ComplianceMessage.OPEN_ALERT_TIP -> {
                handleRemindType(type, extra, title, description)
                ComplianceTracker.trackSuccess(
                    "startup",
                    currentSessionId,
                    mapOf("identity_verify_type" to if (isManuallyVerify) "manual_verify" else "fast_verify")
                )
            }
        }
        // Posted for every type, including values that match no branch.
        runOnMain(NotifyMessageInternalTask())
    }

    /**
     * PERIOD_RESTRICT gives the out-of-playable-time dialog and DURATION_LIMIT the time-limit
     * dialog. Both get the exit label and no callback, and are dispatched with extra while canPlay
     * turns false. OPEN_ALERT_TIP gives the remaining-time tip with the enter label and
     * HandleRemindTypeCallback, without dispatching or changing canPlay.
     */
    private fun handleRemindType(
        type: Int,
        extra: Map<String, Any>?,
        title: String,
        description: String
    ) {
        val actionCode = when (type) {
            ComplianceMessage.PERIOD_RESTRICT -> HealthReminderConstants.TYPE_OUT_OF_PLAYABLE_TIME
            ComplianceMessage.DURATION_LIMIT -> HealthReminderConstants.TYPE_TIME_LIMIT
            else -> HealthReminderConstants.TYPE_REMAIN_TIME_TIPS
        }
        val confirmText: String
        val reminderHealthCallback: HealthReminderCallback?
        if (type == ComplianceMessage.OPEN_ALERT_TIP) {
            confirmText = "进入游戏"
            reminderHealthCallback = HandleRemindTypeCallback()
        } else {
            confirmText = "退出游戏"
            reminderHealthCallback = null
            dispatchComplianceMessage(type, extra)
            canPlay = false
        }
        showReminderDialog(
            actionCode,
            title,
            description,
            positiveText = confirmText,
            reminderHealthCallback = reminderHealthCallback
        )
        checkRealNameTips()
    }

    /**
     * Uses the application context from TapTapKit, so it does not depend on gameActivity.
     */
    private fun checkRealNameTips() {
        if (isFirstUseTapRealName) {
            isFirstUseTapRealName = false
            ComplianceUIHelper.showToast(TapTapKit.context, R.string.compliance_realname_success)
        }
    }

    /**
     * An adult is released at once: callbacks are notified, duration params are sent and timing
     * starts. A minor only gets the deferred flag.
     */
    private fun handleLoginSuccess() {
        if (isAdult()) {
            dispatchComplianceMessage(ComplianceMessage.LOGIN_SUCCESS)
            sendDurationExtra()
            enterGame()
            checkRealNameTips()
        } else {
            noticeGameCanPlay = true
        }
    }

    /**
     * Tags open-log duration data with the compliance user id and PlayLogModel's session id. Runs
     * on exit, on account switch and when play begins.
     */
    private fun sendDurationExtra() {
        openLogService.setExtraAppDurationParams(
            mapOf(
                BundleKey.ANTI_ADDICTION_USER_ID to userId,
                BundleKey.ANTI_ADDICTION_SESSION_ID to PlayLogModel.sessionId
            )
        )
    }

    /**
     * One-shot: a second call does nothing until handleLoginSuccess sets the flag again.
     */
    internal fun noticeGamePlayable() {
        if (noticeGameCanPlay) {
            dispatchComplianceMessage(ComplianceMessage.LOGIN_SUCCESS)
            sendDurationExtra()
            enterGame()
            noticeGameCanPlay = false
        }
    }

    /**
     * Adults always get LOGIN_SUCCESS. Otherwise remainTime decides: 0 or less sends
     * PERIOD_RESTRICT, so no play. A positive value such as 1800 sends LOGIN_SUCCESS, which defers
     * play for a minor, and then OPEN_ALERT_TIP with that time.
     */
    internal fun handleUnlimitedAge(result: CheckPlayResult) {
        UserModel.currentUser?.run {
            if (isAdult) {
                notifyMessageInternal(ComplianceMessage.LOGIN_SUCCESS)
                return
            }
        }
        val title = result.title
        val description = result.description
        if (result.remainTime <= 0) {
            notifyMessageInternal(
                ComplianceMessage.PERIOD_RESTRICT,
                TapComplianceSettings.generateAlertMessage(result.remainTime, title, description)
            )
        } else {
            notifyMessageInternal(ComplianceMessage.LOGIN_SUCCESS)
            notifyMessageInternal(
                ComplianceMessage.OPEN_ALERT_TIP,
                TapComplianceSettings.generateAlertMessage(result.remainTime, title, description)
            )
        }
    }

    /**
     * The previous user is cleared without sending 1000. The token is cached before the
     * anti-config fetch, whose age limit, session and heartbeat interval the user then plays by. If
     * that fetch fails, 1200 is sent and bindCallback learns of it; the cached token and identity
     * state remain.
     */
    fun bindUser(accessToken: String, bindCallback: TapTapCallback<Any?>? = null) {
        // Runs first so the previous user's tokens, timer and lifecycle callbacks are released
        // before the new token is recorded.
        unbindUserWithoutNotification()
        val result = IdentityVerifyState(VERIFY_STATE_SUCCESS, accessToken)
        UserModel.updateIdentifyState(result)
        TapComplianceSettings.cacheAccessTokenV2(accessToken)
        ConfigApi.fetchUserAntiConfig(FetchUserAntiConfigCallback(result, BindUserCallback(bindCallback)))
    }

    /**
     * EXITED goes out first, while the user is still bound; it clears canPlay, sends duration
     * params and dispatches.
     */
    fun unbindUser() {
        notifyMessageInternal(ComplianceMessage.EXITED)
        // Must run before UserModel.unbindUser, because the id comes from currentUser.
        UserModel.currentUser?.userId?.let {
            TapComplianceSettings.clearAllCachedToken(it)
        }
        UserModel.unbindUser()
        TimingModel.unbind()
        canPlay = false
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(appLifecycleCallback)
    }

    /**
     * Same teardown as unbindUser but sends no EXITED message.
     */
    private fun unbindUserWithoutNotification() {
        UserModel.currentUser?.userId?.let {
            TapComplianceSettings.clearAllCachedToken(it)
        }
        UserModel.unbindUser()
        TimingModel.unbind()
        canPlay = false
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(appLifecycleCallback)
    }

    /**
     * Empty string when no user is bound.
     */
    fun getCurrentAccessToken(): String {
        return UserModel.currentUser?.accessToken ?: ""
    }

    /**
     * Values 100 and 110 map to -1, as do a missing user or age limit. For example, 8 stays 8 and
     * 110 becomes -1; the inner return leaves the function directly.
     */
    fun getCurrentAgeLimit(): Int {
        return if (withUserAgeInfo) {
            UserModel.currentUser?.ageLimit?.run {
                return if (this != 100 && this != 110) this else -1
            } ?: -1
        } else {
            -1
        }
    }

    /**
     * Same mapping as getCurrentAgeLimit, reached through the user rather than through ageLimit.
     */
    fun getUserAgeRange(): Int {
        return if (withUserAgeInfo) {
            UserModel.currentUser?.run {
                return if (this.ageLimit != 100 && this.ageLimit != 110) this.ageLimit ?: -1
                else -1
            } ?: -1
        } else {
            -1
        }
    }

    /**
     * Zero when no user is bound.
     */
    fun getRemainingTime(): Int {
        return UserModel.currentUser?.getRemainTime() ?: 0
    }

    fun isTestEnvironment(): Boolean {
        return isTestEnvironment
    }

    fun setTestEnvironment(activity: Activity, isTestEnvironment: Boolean) {
        // The flag is set before entering, so showTestEnvironmentTips passes its isTestEnvironment
        // check.
        this.isTestEnvironment = isTestEnvironment
        if (isTestEnvironment) {
            enterTestEnvironment(activity)
        } else {
            exitTestEnvironment()
        }
    }

    /**
     * Only flips the flag; tips already shown stay shown and none are added.
     */
    fun setTestEnvironment(isTestEnvironment: Boolean) {
        this.isTestEnvironment = isTestEnvironment
    }

    /**
     * With no bound user, it returns without calling the callback.
     */
    fun submitPayment(amount: Int, callback: TapTapCallback<JsonElement>? = null) {
        if (UserModel.currentUser == null) {
            return
        }
        PaymentApi.submitPayment(amount, SubmitPaymentCallback(callback))
    }

    /**
     * With no bound user, it returns without calling the callback or using the activity.
     */
    fun checkPayment(activity: Activity, amount: Int, callback: TapTapCallback<CheckPaymentResult>? = null) {
        if (UserModel.currentUser == null) {
            return
        }
        PaymentApi.checkPayment(amount, CheckPaymentCallback(callback, activity))
    }

    /**
     * Teardown happens silently; SWITCH_ACCOUNT then clears isRunning and canPlay, sends duration
     * params and notifies callbacks.
     */
    fun switchAccount() {
        unbindUserWithoutNotification()
        notifyMessageInternal(ComplianceMessage.SWITCH_ACCOUNT)
    }
}
