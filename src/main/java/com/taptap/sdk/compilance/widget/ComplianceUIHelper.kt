/*
 * Shows the compliance loading dialog and centered custom toasts, and reads the screen size for
 * callers. Each UI method runs its work through runOnMain and returns that Job. The one tracked
 * loading dialog is shared state: showLoading replaces it and starts its own dismissal timer,
 * while dismissLoading clears it.
 */
package com.taptap.sdk.compilance.widget

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.widget.dialog.ComplianceLoadingDialog

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

object ComplianceUIHelper {

    /**
     * Reference to the dialog currently tracked, or null when none is.
     */
    private var loadingDialog: ComplianceLoadingDialog? = null

    fun dismissLoading(): Job = runOnMain {
        runCatching {
            // If dismissal throws, the error is only printed and the reference below is not
            // cleared.
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        }.onFailure { e -> e.printStackTrace() }
    }

    /**
     * Replaces any dialog still shown, so only one is tracked. It is dismissed after duration
     * milliseconds (default 15000, i.e. 15 s) even if dismissLoading is never called, unless a later
     * call has replaced it.
     */
    fun showLoading(activity: Activity, duration: Long = LOADING_DISMISS_DELAY): Job = runOnMain {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = ComplianceLoadingDialog()
        // Captured so the timer can compare identity with whatever is tracked once the delay ends.
        val shown = loadingDialog
        runCatching {
            // If showing throws, the dialog stays tracked and the timer still runs to dismiss it.
            loadingDialog?.show(activity.fragmentManager, "ComplianceLoadingDialog")
        }.onFailure { e -> e.printStackTrace() }
        delay(duration)
        // A dialog shown by a later call is left to that call's own timer.
        if (loadingDialog === shown) dismissLoading()
    }

    fun showToast(context: Context, @StringRes res: Int): Job = runOnMain {
        val toast = Toast(context)
        // Inflated with no parent, then set as the toast's view with its text read from the string
        // resource.
        val view = LayoutInflater.from(context).inflate(R.layout.compliance_view_toast_message, null)
        view.findViewById<TextView>(R.id.tv_toast_message).text = context.resources.getString(res)
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showToast(context: Context, message: String): Job = runOnMain {
        val toast = Toast(context)
        val view = LayoutInflater.from(context).inflate(R.layout.compliance_view_toast_message, null)
        view.findViewById<TextView>(R.id.tv_toast_message).text = message
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}

/**
 * Width in pixels, taken from the metrics of the default display.
 */
fun Context.getScreenWidth(): Int {
    val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val dm = DisplayMetrics()
    wm.defaultDisplay.getMetrics(dm)
    return dm.widthPixels
}

/**
 * Height in pixels, read the same way as getScreenWidth.
 */
fun Context.getScreenHeight(): Int {
    val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val dm = DisplayMetrics()
    wm.defaultDisplay.getMetrics(dm)
    return dm.heightPixels
}

private const val LOADING_DISMISS_DELAY = 15000L
