/*
 * Attaches a red label saying anti-addiction debug mode is on, as a small window at the top end of
 * an activity. Shared state in TapComplianceInternal gates this. attachState must be 0, the
 * activity must differ from currentActivity, and a set destActivity must be this same activity.
 * After adding the view it records the activity, sets attachState to 1 and clears destActivity.
 */
package com.taptap.sdk.compilance.internal

import android.app.Activity
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.toPx
import java.lang.ref.WeakReference

internal fun showTestEnvironmentTips(activity: Activity) {
    if (TapComplianceInternal.attachState != 0) {
        return
    }
    if (TapComplianceInternal.currentActivity?.get() == activity) {
        return
    }
    if (TapComplianceInternal.destActivity != null && TapComplianceInternal.destActivity?.get() !== activity) {
        return
    }
    val windowManager = activity.windowManager
    // The label is held weakly and rebuilt only once the earlier one has been collected.
    if (TapComplianceInternal.testModeTipsView?.get() == null) {
        val tips = TextView(activity)
        tips.setTextColor(Color.RED)
        tips.text = "当前处于防沉迷调试模式"
        tips.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        TapComplianceInternal.testModeTipsView = WeakReference(tips)
    }
    val params = WindowManager.LayoutParams()
    params.width = 100f.toPx()
    params.height = 50f.toPx()
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
    // The decor view's token ties the attached dialog window to this activity.
    params.token = activity.window.decorView.windowToken
    params.format = PixelFormat.TRANSPARENT
    params.dimAmount = 0f
    params.gravity = Gravity.TOP or Gravity.END
    // The window takes no focus or touch, so the game keeps all input; dimAmount 0 means
    // FLAG_DIM_BEHIND causes no darkening.
    params.flags =
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    windowManager.addView(TapComplianceInternal.testModeTipsView?.get(), params)
    TapComplianceInternal.currentActivity = WeakReference(activity)
    TapComplianceInternal.attachState = 1
    TapComplianceInternal.destActivity = null
}
