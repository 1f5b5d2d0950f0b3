/*
 * Reacts to the fast-authorization dialog's outcomes for one activity. Cancelling stops the
 * running flow and tracks the cancel with the verify type. The manual and under-review choices
 * open those dialogs, a successful real-name binds the user, and closing posts REAL_NAME_STOP.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import com.taptap.sdk.compilance.ComplianceAuthorizationCallback
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.constants.ComplianceMessage

internal class GoTapFastAuthDialogCallback(
    private val activity: Activity,
    private val isManuallyEnable: Boolean
) : ComplianceAuthorizationCallback {

    override fun onCancel() {
        TapComplianceInternal.isRunning = false
        ComplianceTracker.trackCancel(
            "startup",
            TapComplianceInternal.currentSessionId,
            mapOf(
                "identity_verify_type" to if (TapComplianceInternal.isManuallyVerify) {
                    "manual_verify"
                } else {
                    "fast_verify"
                }
            )
        )
    }

    override fun goToRealNameManual(isFallback: Boolean) {
        TapComplianceInternal.showRealNameDialog(activity)
        TapComplianceInternal.isManuallyVerify = isManuallyEnable
    }

    override fun goToUnderReview() {
        TapComplianceInternal.showUnderReviewDialog(activity)
    }

    override fun onRealNameSuccess(identifyState: IdentityVerifyState) {
        // Records that TapTap real-name was used before binding with the returned access token.
        TapComplianceInternal.isFirstUseTapRealName = true
        TapComplianceInternal.bindUser(identifyState.accessToken)
    }

    override fun onCloseRealName() {
        TapComplianceInternal.notifyMessageInternal(ComplianceMessage.REAL_NAME_STOP)
    }
}
