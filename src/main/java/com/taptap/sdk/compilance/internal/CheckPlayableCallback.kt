/*
 * Turns the outcome of the play check into compliance messages. A failure reports a network error
 * with a "try again later" description. A playable result goes to the unlimited-age handling, and
 * a non-playable one posts LOGIN_SUCCESS.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPlayableCallback(private val bindCallback: TapTapCallback<Any?>?) :
    TapTapCallback<Pair<Boolean, CheckPlayResult>> {
    override fun onFail(exception: TapTapException) {
        bindCallback?.onFail(exception)
        TapComplianceInternal.notifyMessageInternal(
            ComplianceMessage.INVALID_CLIENT_OR_NETWORK_ERROR,
            mapOf(BundleKey.DESCRIPTION to "网络异常，请稍后重试")
        )
    }

    override fun onSuccess(data: Pair<Boolean, CheckPlayResult>) {
        if (data.first) {
            // is playable
            TapComplianceInternal.handleUnlimitedAge(data.second)
        } else {
            TapComplianceInternal.notifyMessageInternal(ComplianceMessage.LOGIN_SUCCESS)
        }
        // The bind callback gets null in both branches, so the caller learns only that the check
        // finished.
        bindCallback?.onSuccess(null)
    }
}
