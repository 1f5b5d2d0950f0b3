/*
 * Health-reminder hooks whose methods default to no-ops, so implementers override selectively.
 */
package com.taptap.sdk.compilance

internal interface HealthReminderCallback {
        fun enterGame() {}
        fun checkPending() {}
    }
