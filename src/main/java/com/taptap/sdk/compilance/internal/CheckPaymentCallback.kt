/*
 * Wraps a payment-check callback so the caller gets the result first. When the check reports the
 * payment as not allowed, a pay-limit reminder dialog follows, using the server's title and
 * description.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.constants.HealthReminderConstants
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPaymentCallback(
    private val callback: TapTapCallback<CheckPaymentResult>?,
    private val activity: Activity
) : TapTapCallback<CheckPaymentResult> {
    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
    }

    override fun onSuccess(result: CheckPaymentResult) {
        callback?.onSuccess(result)
        // A false status means the payment exceeds the limit; the dialog's button text comes from
        // the given activity's resources.
        if (!result.status) {
            // 游戏付费超出限制
            TapComplianceInternal.showReminderDialog(
                HealthReminderConstants.TYPE_PAY_LIMIT,
                result.title,
                result.description,
                positiveText = activity.getString(R.string.compliance_return_game)
            )
        }
    }

}
