/*
 * Shows a dialog asking the user to authorize real-name identity through TapTap, with the title,
 * HTML description and button texts taken from TapComplianceSettings.realNameConfig. newInstance
 * stores two flags in the arguments and attaches a callback. handleArgumentsData reads the flags
 * back, and initView fills in the texts and wires the listeners. Agreeing starts
 * TapAuthorizationApi.checkAuthorizationFromTapTap, whose outcomes are forwarded to the
 * ComplianceAuthorizationCallback. A touch listener decides whether the embedded web view or the
 * outer ScrollView handles vertical drags.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.taptap.sdk.compilance.ComplianceAuthorizationCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.TapAuthorizationCallback
import com.taptap.sdk.compilance.api.TapAuthorizationApi
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible

@SuppressLint("ValidFragment")
internal class TapAuthorizationDialog : AbsDialogFragment() {
    private var tvTitle: TextView? = null
    private var ivClose: ImageView? = null
    private var webContent: WebView? = null
    private var tvAgreeUseButton: TextView? = null
    private var tvDisagreeUseButton: TextView? = null
    private var isTapUser: Boolean = false
    private var useManual: Boolean = false
    private var rootContainer: ScrollView? = null
    /**
     * Set only by newInstance and never written to the arguments Bundle, so every call through it
     * is skipped while it is null.
     */
    private var authorizationCallback: ComplianceAuthorizationCallback? = null

    override fun getLayoutResId(): Int {
        return R.layout.compliance_dialog_tap_authorization
    }

    override fun handleArgumentsData(bundle: Bundle) {
        isTapUser = bundle.getBoolean(BundleKey.KEY_IS_TAP_USER)
        useManual = bundle.getBoolean(BundleKey.KEY_USE_MANUAL)
    }

    /**
     * True only for a non-TapTap user when manual entry is allowed, for example isTapUser=false
     * with useManual=true; in every other case the disagree button is hidden.
     */
    private fun isManualIdentify(): Boolean {
        return !isTapUser && useManual
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View?) {
        if (view == null) {
            return
        }
        // The root view serves as the outer scroller only when it is itself a ScrollView;
        // otherwise this stays null.
        rootContainer = if (view is ScrollView) view else null
        tvTitle = view.findViewById(R.id.tv_title)
        ivClose = view.findViewById(R.id.iv_close)
        webContent = view.findViewById(R.id.web_content)
        tvAgreeUseButton = view.findViewById(R.id.tv_agree_use_button)
        tvDisagreeUseButton = view.findViewById(R.id.tv_disagree_use_button)

        ivClose.visible()
        ivClose?.setOnClickListener {
            authorizationCallback?.onCloseRealName()
            dismissAllowingStateLoss()
        }
        tvAgreeUseButton?.setOnClickListener {
            // Disabled so repeated taps cannot start overlapping requests; only onFail and
            // onCancel turn it back on.
            setAgreeClickable(false)
            authorizeFromTapTap()
        }
        tvDisagreeUseButton?.setOnClickListener {
            authorizationCallback?.goToRealNameManual(false)
            dismissAllowingStateLoss()
        }
        // Decide whether the web view or the outer scroll container should handle the drag
        webContent?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE && event.historySize > 0) {
                // Compares the oldest and newest historical Y in this batch; a larger newest value
                // means the finger moved down the screen.
                val down =
                    event.getHistoricalY(event.historySize - 1) > event.getHistoricalY(0)
                val webScroll = webContent?.canScrollVertically(if (down) 1 else 0)
                val rootScroll = rootContainer?.canScrollVertically(if (down) 1 else 0)
                if (down) {
                    // When either view is at its top, the web view keeps the drag only if it has
                    // already scrolled, so a web view sitting at scrollY 0 lets the parent take
                    // over.
                    if (webContent?.scrollY == 0 || rootContainer!!.scrollY == 0) {
                        webContent?.requestDisallowInterceptTouchEvent(
                            !(webContent?.scrollY == 0)
                        )
                    } else {
                        // The web view keeps the drag if it can still scroll, or if the outer
                        // container cannot.
                        webContent?.requestDisallowInterceptTouchEvent(
                            true == webScroll || true != rootScroll
                        )
                    }
                } else {
                    webContent?.requestDisallowInterceptTouchEvent(
                        true == webScroll || true != rootScroll
                    )
                }
            }
            // Returning false lets the WebView still process the event itself after the intercept
            // decision.
            false
        }

        val tapAuthPrompt = TapComplianceSettings.realNameConfig?.realNameText?.tapAuth
        logInfo("authorization web content: prompt=${tapAuthPrompt}")
        if (tapAuthPrompt != null) {
            tvTitle?.text = tapAuthPrompt.title
            // A missing description loads an empty page instead of skipping the load.
            val description = tapAuthPrompt.description ?: ""
            logInfo("authorization web content: $description")
            description.let {
                webContent?.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
            }
            tvAgreeUseButton?.text = tapAuthPrompt.positiveButtonText
            tvDisagreeUseButton?.text = tapAuthPrompt.negativeButtonText

            // The disagree path leads to manual entry, so it is offered only when manual
            // identification applies.
            if (!isManualIdentify()) {
                tvDisagreeUseButton.gone()
            }
        }
    }

    private fun setAgreeClickable(clickable: Boolean) {
        tvAgreeUseButton?.isClickable = clickable
    }

    private fun authorizeFromTapTap() {
        TapAuthorizationApi.checkAuthorizationFromTapTap(activity, object : TapAuthorizationCallback {

            // Unlike the other outcomes this does not dismiss the dialog and leaves the agree
            // button unclickable.
            override fun goToUnderReview() {
                //   跳转审核中
                authorizationCallback?.goToUnderReview()
            }

            override fun goToRealNameManual() {
                authorizationCallback?.goToRealNameManual(true)
                dismissAllowingStateLoss()
            }

            override fun onSuccess(identifyState: IdentityVerifyState) {
                // TapTap 授权成功
                authorizationCallback?.onRealNameSuccess(identifyState)
                dismissAllowingStateLoss()
            }

            // Failure and cancel keep the dialog open and let the user try again.
            override fun onFail(error: Throwable?) {
                setAgreeClickable(true)
            }

            override fun onCancel() {
                setAgreeClickable(true)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the WebView releases its resources; any error is only printed so that
        // onDestroy still completes.
        try {
            webContent?.destroy()
            webContent = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object {
        /**
         * With the default null callback, the buttons still dismiss the dialog but report nothing.
         */
        fun newInstance(
            isTapUser: Boolean,
            useManual: Boolean,
            callback: ComplianceAuthorizationCallback? = null
        ): TapAuthorizationDialog {
            val dialogFragment = TapAuthorizationDialog()
            val args = Bundle()
            args.putBoolean(BundleKey.KEY_IS_TAP_USER, isTapUser)
            args.putBoolean(BundleKey.KEY_USE_MANUAL, useManual)
            dialogFragment.arguments = args
            dialogFragment.authorizationCallback = callback
            return dialogFragment
        }
    }
}
