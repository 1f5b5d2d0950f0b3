/*
 * Runs a play-time countdown for the current user on a background HandlerThread and keeps it in
 * step with the remaining time reported by the server or by a local check. bind creates a fresh
 * thread and TimingHandler and hands the handler timingCallback. The callback's countDown,
 * countTime and childTimeRunOut read UserModel.currentUser and post messages back to that handler.
 * Every sync goes through syncTime, and unbind tears everything down, including when time runs out
 * or syncing fails.
 */
package com.taptap.sdk.compilance.model

import android.os.HandlerThread
import android.os.Process
import android.text.TextUtils
import com.taptap.sdk.compilance.TimingCallback
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.internal.LOGGER_TAG
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired

object TimingModel {

    /**
     * Both are null while unbound; bind replaces them and unbind clears them.
     */
    internal var handlerThread: HandlerThread ? = null
    internal var handler: TimingHandler? = null
    internal val timingCallback: TimingCallback = TimingCallbackImpl()

    /**
     * Passed to each new TimingHandler only at bind time, but read live by countTime as the upper
     * end of the per-second range, so a change reaches the handler only on the next bind.
     */
    var timingInterval: Int = 120
    var isTiming: Boolean = false

    /**
     * Only when the policy is time-range mode with the local strategy does
     * PlayLogModel.checkPlayableLocally answer without a network call. Both paths copy remainTime
     * into the current user before the callback sees it, so countDown works from the fresh value.
     */
    private fun sendGameTimeToServerSync(callback: TapTapCallback<CheckPlayResult?>) {
        if (UserModel.currentUserAntiConfig?.antiAddiction?.policyActive ==
            TapComplianceSettings.TIME_RANGE_MODE &&
            UserModel.currentUserAntiConfig?.antiAddiction?.policyModel ==
            TapComplianceSettings.STRATEGY_LOCAL) {
            PlayLogModel.checkPlayableLocally().let {
                UserModel.currentUser?.resetRemainTime(it.second.remainTime)
                callback.onSuccess(it.second)
            }
            return
        }
        // Upload failures come back through onFail and are forwarded rather than thrown, so
        // syncTime's runCatching never sees them.
        PlayLogModel.uploadPlayLogSync(object : TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>> {
            override fun onSuccess(result: Triple<Boolean, CheckPlayResult, Boolean>) {
                UserModel.currentUser?.resetRemainTime(result.second.remainTime)
                callback.onSuccess(result.second)
            }

            override fun onFail(exception: TapTapException) {
                callback.onFail(exception)
            }
        })
    }

    /**
     * Only exceptions thrown synchronously by sendGameTimeToServerSync are caught. They become
     * handler message 5 if the token expired and 6 otherwise, and the callback is not called. With
     * no handler bound, the failure is dropped.
     */
    internal fun syncTime(callback: TapTapCallback<CheckPlayResult?>) {
        val result = kotlin.runCatching {
            sendGameTimeToServerSync(callback)
        }
        result.onFailure {
            handler?.apply {
                val msg = this.obtainMessage()
                // token 过期
                msg.what = if (it.isTokenExpired()) {
                    5
                } else {
                    6
                }
                this.sendMessage(msg)
            }
        }
    }

    /**
     * Calls unbind first, so a repeated bind never leaves an older thread running; the new handler
     * is started with a message of what 0 and arg1 1.
     */
    fun bind() = runOnMain {
        unbind()
        HandlerThread("AntiAddictionMonitor", Process.THREAD_PRIORITY_BACKGROUND).let {
            it.start()
            handler = TimingHandler(it.looper, timingInterval, timingCallback)
            handlerThread = it
        }
        TapLogger.logi(LOGGER_TAG,
            "bind user: current user=${UserModel.currentUser}, handler=${handler.toString()}")
        handler?.apply {
            val msg = this.obtainMessage()
            msg.what = 0
            msg.arg1 = 1
            this.sendMessage(msg)
        }
        isTiming = true
    }

    /**
     * quitSafely lets messages already due finish before the looper stops, and
     * removeCallbacksAndMessages then drops anything still queued, including countTime's delayed
     * message. With nothing bound, the null checks skip both calls.
     */
    fun unbind() {
        handlerThread?.quitSafely()
        handlerThread = null
        handler?.removeCallbacksAndMessages(null)
        handler = null
        isTiming = false
    }

    private class TimingCallbackImpl : TimingCallback {
        /**
         * With time left, counting restarts through countTime. Otherwise a PERIOD_RESTRICT alert
         * is posted on the main thread and timing stops. With no user, no sync happens.
         */
        override fun childTimeRunOut() {
            UserModel.currentUser ?: return
            syncTime(object : TapTapCallback<CheckPlayResult?> {
                override fun onSuccess(result: CheckPlayResult?) {
                    if (result?.remainTime ?: 0 > 0) {
                        countTime()
                    } else {
                        runOnMain {
                            TapComplianceInternal.notifyMessageInternal(
                                ComplianceMessage.PERIOD_RESTRICT,
                                TapComplianceSettings.generateAlertMessage(
                                    remainTime = result?.remainTime ?: 0,
                                    title = result?.title,
                                    description = result?.description,
                                )
                            )
                        }
                        // Only timing stops; this class's own unbind would send 9001 and log the
                        // user out.
                        TimingModel.unbind()
                    }
                }

                override fun onFail(exception: TapTapException) {
                    logError("syncTime error: cause=${exception.message}", exception)
                }
            })
        }

        /**
         * Returns true to stop counting: when no user is set, or when getRemainTime is 0 or less
         * after updateRemainTime(1), in which case message 3 is also posted.
         */
        override fun countDown(): Boolean {
            UserModel.currentUser ?: return true
            UserModel.currentUser?.updateRemainTime(1)
            if ((UserModel.currentUser?.getRemainTime() ?: 0) <= 0) {
                handler?.apply {
                    val msg = this.obtainMessage()
                    msg.what = 3
                    this.sendMessage(msg)
                }
                return true
            }
            return false
        }

        /**
         * Example with timingInterval 120: remainTime 45 posts message 1 after 1000 ms and reports
         * false. remainTime 300 reports true with no alert. A remainTime of 0 or null posts
         * PERIOD_RESTRICT and reports true.
         */
        override fun countTime(countingCallback: TapTapCallback<Boolean>?) {
            UserModel.currentUser ?: return
            syncTime(object : TapTapCallback<CheckPlayResult?> {
                override fun onSuccess(result: CheckPlayResult?) {
                    TapLogger.logi(LOGGER_TAG, "countTime success: result=$result")
                    if (result?.remainTime in IntRange(1, timingInterval)) {
                        handler?.apply {
                            val msg = this.obtainMessage()
                            msg.what = 1
                            this.sendMessageDelayed(msg, 1000)
                        }
                        countingCallback?.onSuccess(false)
                    } else {
                        if (result?.remainTime ?: 0 <= 0) {
                            runOnMain {
                                TapComplianceInternal.notifyMessageInternal(
                                    ComplianceMessage.PERIOD_RESTRICT,
                                    TapComplianceSettings.generateAlertMessage(
                                        remainTime = 0,
                                        title = result?.title,
                                        description = result?.description,
                                    )
                                )
                            }
                        }
                        countingCallback?.onSuccess(true)
                    }
                }

                override fun onFail(exception: TapTapException) {
                    countingCallback?.onFail(exception)
                }
            })
        }

        /**
         * Without a user, or with an empty access token, nothing happens and timing keeps running.
         */
        override fun syncServerError() {
            // only a user holding an access token is unbound
            val currentUser = UserModel.currentUser
            if (currentUser != null && !TextUtils.isEmpty(currentUser.accessToken)) {
                TimingModel.unbind()
                // synchronize error, prompt user to try again later
                TapComplianceInternal.notifyMessageInternal(
                    ComplianceMessage.INVALID_CLIENT_OR_NETWORK_ERROR,
                    mapOf(BundleKey.DESCRIPTION to "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                )
            }
        }

        /**
         * Only reports TOKEN_EXPIRED; it does not call TimingModel.unbind.
         */
        override fun unbind() {
            TapComplianceInternal.notifyMessageInternal(ComplianceMessage.TOKEN_EXPIRED)
        }
    }
}
