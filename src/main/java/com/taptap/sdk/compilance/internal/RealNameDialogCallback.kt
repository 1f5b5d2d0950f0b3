/*
 * Bridges the real-name dialog to the compliance flow. Closing it posts REAL_NAME_STOP, and a
 * verification result binds the user with its access token.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.RealNameVerifyCallback
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.constants.ComplianceMessage

internal class RealNameDialogCallback : RealNameVerifyCallback {
    override fun onCloseRealName() {
        TapComplianceInternal.notifyMessageInternal(ComplianceMessage.REAL_NAME_STOP)
    }

    override fun onRealNameResult(result: IdentityVerifyState) {
        TapComplianceInternal.bindUser(result.accessToken)
    }
}
