/*
 * Turns a fetched user anti-addiction config into the verify state passed to the next step. On
 * success it derives the age limit, sets the heartbeat interval and starts a new 32-character
 * play-log session id. It then either rejects with AGE_LIMIT or forwards the state. A failed or
 * incomplete fetch posts a network-error message before failing the callback.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.extensions.getRandomString
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.TimingModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class FetchUserAntiConfigCallback(
    private val verifyState: IdentityVerifyState,
    private val callback: TapTapCallback<IdentityVerifyState>
) : TapTapCallback<UserAntiConfig> {
    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.notifyMessageInternal(
            ComplianceMessage.INVALID_CLIENT_OR_NETWORK_ERROR,
            mapOf(BundleKey.DESCRIPTION to "网络异常，请稍后重试")
        )
        callback.onFail(exception)
    }

    override fun onSuccess(result: UserAntiConfig) {
        // A config without the real-name state or its age limit fails as a failed fetch does.
        val realNameState = result.realNameState
            ?: return onFail(TapTapException("user config: no real-name state"))
        val ageLimit = realNameState.ageLimit
            ?: return onFail(TapTapException("user config: no age limit"))
        // A non-negative age limit is used as is; a negative one falls back to 110 for adults and
        // 100 otherwise. For example, 18 gives 18, and -1 with isAdult null gives 100.
        verifyState.ageLimit = if (ageLimit.toInt() > -1) {
            ageLimit.toInt()
        } else {
            if (realNameState.isAdult == true) 110 else 100
        }
        // Falls back to 120 when the config has no anti-addiction section or no interval.
        TimingModel.timingInterval = result.antiAddiction?.policyHeartbeatInterval ?: 120
        PlayLogModel.sessionId = getRandomString(32)
        // A missing check result counts as not allowed, so only an explicit allow forwards the
        // state.
        if (result.ageCheckResult?.allow != true) {
            TapComplianceInternal.notifyMessageInternal(ComplianceMessage.AGE_LIMIT)
            callback.onFail(exception = TapTapException("age check result: not allow"))
        } else {
            callback.onSuccess(verifyState)
        }
    }
}
