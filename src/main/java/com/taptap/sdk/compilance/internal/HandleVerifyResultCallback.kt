package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.HealthReminderCallback
import com.taptap.sdk.compilance.constants.ComplianceMessage

/**
 * The under-review reminder (1002) asks the server again; without the game's activity the check
 * ends as closed (9002).
 */
internal open class HandleVerifyResultCallback : HealthReminderCallback {
    override fun checkPending() {
        val activity = TapComplianceInternal.gameActivity?.get()
        if (activity == null) {
            TapComplianceInternal.notifyMessageInternal(ComplianceMessage.REAL_NAME_STOP)
        } else {
            TapComplianceInternal.verifyFromServer(activity)
        }
    }
}
