package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.HealthReminderCallback

/**
 * "进入游戏" on the remaining-time reminder (1095) sends the 500 deferred for a minor and starts
 * timing.
 */
internal class HandleRemindTypeCallback : HealthReminderCallback {
    override fun enterGame() {
        TapComplianceInternal.noticeGamePlayable()
    }
}
