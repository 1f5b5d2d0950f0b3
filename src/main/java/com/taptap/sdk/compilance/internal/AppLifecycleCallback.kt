/*
 * Links activity and app lifecycle events to compliance actions. A resumed activity shows the
 * test-environment tips and a paused one hides them. Moving to the foreground enters the game, and
 * moving to the background leaves it.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import android.content.Context
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleCallbacks

internal class AppLifecycleCallback : TapActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        TapComplianceInternal.hideTestEnvironmentTips(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        TapComplianceInternal.showTestEnvironmentTips(activity)
    }

    override fun onForeground(context: Context) {
        TapComplianceInternal.enterGame()
    }

    override fun onBackground(context: Context) {
        TapComplianceInternal.leaveGame()
    }
}
