package com.taptap.sdk.compilance.internal

import android.app.Activity

/**
 * Posted to the main thread to attach the test-mode tips to the activity.
 */
internal class ShowTestEnvironmentTipsTask(private val activity: Activity) : suspend () -> Unit {
    override suspend fun invoke() {
        showTestEnvironmentTips(activity)
    }
}
