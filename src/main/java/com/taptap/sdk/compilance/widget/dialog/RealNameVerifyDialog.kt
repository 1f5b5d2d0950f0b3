/*
 * Collects a real name and an identity-card number and submits them for manual identity
 * verification. newInstance stores the user identifier and an auth-record flag in the arguments,
 * and handleArgumentsData reads them back. initView uses that flag to pick the prompt texts from
 * TapComplianceSettings and wires up clicks. onClick checks the input with checkIdentityInfo,
 * keeps it in userEditIdentificationInfo and sends it through requestIdentityVerifyInfo. The
 * result closes the dialog through the callback, switches to a waiting layout or shows a toast,
 * and isIdentificationInfoVerifying tells onClick whether the button submits again or closes.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.RealNameVerifyCallback
import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.IdentityVerifyInfo
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.VERIFY_STATE_SUCCESS
import com.taptap.sdk.compilance.bean.VERIFY_STATE_WAITING
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible

@SuppressLint("ValidFragment")
internal class RealNameVerifyDialog : AbsDialogFragment(), View.OnClickListener {
    /**
     * Filled only by checkIdentityInfo, which runs only after both fields hold non-empty text;
     * requestIdentityVerifyInfo reads its values from here, not from the EditTexts.
     */
    private val userEditIdentificationInfo = IdentityVerifyInfo()

    private var ivClose: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvRealNameTips: TextView? = null
    private var etUserRealName: EditText? = null
    private var etUserIdentification: EditText? = null
    private var tvFunctionButton: TextView? = null
    private var tvUserAuthorizationVerifyingTips: TextView? = null

    /**
     * Expanded panel that holds the full description; while it is visible, the next click on any
     * wired view only hides it.
     */
    private var llDetailTips: LinearLayout? = null
    private var tvDetailInformationTips: TextView? = null
    private var realNameCallback: RealNameVerifyCallback? = null
    /**
     * Chooses the authFailed texts over the manualAuth texts, and turns off both the tips trimming
     * and the detail panel.
     */
    private var hasAuthRecord: Boolean = false
    private var userIdentifier: String? = null

    /**
     * Set to true once the server answers with the waiting state; after that the function button
     * closes the dialog instead of submitting again.
     */
    private var isIdentificationInfoVerifying: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.compliance_dialog_real_name
    }

    override fun handleArgumentsData(bundle: Bundle) {
        userIdentifier = bundle.getString(BundleKey.KEY_USER_IDENTIFIER)
        hasAuthRecord = bundle.getBoolean(BundleKey.KEY_HAS_AUTH_RECORD)
    }

    override fun initView(view: View?) {
        if (view == null) {
            return
        }

        tvTitle = view.findViewById(R.id.tv_title)
        ivClose = view.findViewById(R.id.iv_close)
        tvRealNameTips = view.findViewById(R.id.tv_real_name_tips)
        etUserRealName = view.findViewById(R.id.et_user_real_name)
        etUserIdentification = view.findViewById(R.id.et_user_identification)
        tvFunctionButton = view.findViewById(R.id.tv_function_button)
        tvUserAuthorizationVerifyingTips = view.findViewById(R.id.tv_user_authorization_verifying_tips)
        llDetailTips = view.findViewById(R.id.ll_detail_tips)
        tvDetailInformationTips = view.findViewById(R.id.tv_detail_information_tips)
        // Lets the full description scroll inside the detail panel when it is taller than the
        // view.
        tvDetailInformationTips?.movementMethod = ScrollingMovementMethod.getInstance()

        // When realNameConfig or realNameText is null, or the chosen entry is null, the texts from
        // the layout stay unchanged.
        val prompt = if (hasAuthRecord) {
            TapComplianceSettings.realNameConfig?.realNameText?.authFailed
        } else {
            TapComplianceSettings.realNameConfig?.realNameText?.manualAuth
        }
        prompt?.let {
            tvTitle?.text = it.title
            tvRealNameTips?.text = Html.fromHtml(it.description)
            tvDetailInformationTips?.text = Html.fromHtml(it.description)
            tvFunctionButton?.text = it.positiveButtonText
        }

        // Trimming reads lineCount and layout, which hold real values only after the TextView has
        // been measured with its text.
        runOnMain {
            if (!hasAuthRecord) {
                // Trims only when the tips text runs past three lines, so the short view shows
                // about three lines followed by a clickable suffix.
                if ((tvRealNameTips?.lineCount ?: 0) > DETAIL_TIPS_MAX_LINE) {
                    // 获取LimitLine尾部字符（即被省略的字符）位置
                    val ellipsisStart: Int = tvRealNameTips?.layout?.getLineEnd(2) ?: 0

                    //去掉5个字符
                    var collapseText: String
                    // Example: if the third line ends at offset 60, realStart is 55 and the first
                    // 52 characters are kept, then "..." and TIPS_SUFFIX are appended, so the
                    // suffix fits on the third line.
                    val realStart = ellipsisStart - 5
                    val endText = "...".length
                    collapseText = tvRealNameTips?.text.toString().subSequence(0, realStart - endText).toString()
                    collapseText += "..." + TIPS_SUFFIX

                    // 构建显示省略文字的Spanned
                    val endSpannable = SpannableString(collapseText)
                    // TIPS_SUFFIX is a space plus four characters, so index + 5 covers exactly the
                    // suffix for both the colour span and the bold span.
                    var index = collapseText.indexOf(TIPS_SUFFIX)
                    endSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#00D9C5")), index, index + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    endSpannable.setSpan(StyleSpan(Typeface.BOLD), index, index + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    //显示省略的文字
                    tvRealNameTips?.text = endSpannable
                }
            }
        }

        visible(ivClose)

        ivClose?.setOnClickListener(this)
        tvRealNameTips?.setOnClickListener(this)
        tvFunctionButton?.setOnClickListener(this)
    }

    /**
     * A close click calls the callback and then reaches dismissAllowingStateLoss. A tips click
     * only opens the detail panel. The function button either submits (and returns) or, while a
     * verification is waiting, closes the dialog.
     */
    override fun onClick(v: View?) {
        // While the detail panel is shown, any click only hides it, so a press meant to dismiss
        // the panel does not also act on the view under it.
        if (isDetailTipsShowing()) {
            return
        }
        when (v) {
            ivClose -> {
                realNameCallback?.onCloseRealName()
            }

            tvRealNameTips -> {
                if (!hasAuthRecord) {
                    visible(llDetailTips)
                }
                return
            }

            tvFunctionButton -> {
                // A failed check or a new submission returns here and keeps the dialog open; only
                // the waiting state reaches dismissAllowingStateLoss below.
                if (!isIdentificationInfoVerifying) {
                    if (checkIdentityInfo()) {
                        requestIdentityVerifyInfo()
                    }
                    return
                }
            }

            else -> return
        }

        dismissAllowingStateLoss()
    }

    private fun checkIdentityInfo(): Boolean {
        val name = etUserRealName?.editableText?.toString()
        if (name.isNullOrEmpty()) {
            ComplianceUIHelper.showToast(TapTapKit.context, "姓名不能为空")
            return false
        }
        val idCard = etUserIdentification?.editableText?.toString()
        if (idCard.isNullOrEmpty()) {
            ComplianceUIHelper.showToast(TapTapKit.context, "身份信息不能为空")
            return false
        }
        // Reached only after both checks pass, so the stored name and idCard are never empty.
        userEditIdentificationInfo.name = name
        userEditIdentificationInfo.idCard = idCard
        return true
    }

    /**
     * Collapses the panel as a side effect; callers treat true as a consumed click.
     */
    private fun isDetailTipsShowing(): Boolean {
        if (llDetailTips?.visibility == View.VISIBLE) {
            gone(llDetailTips)
            return true
        }
        return false
    }

    private fun requestIdentityVerifyInfo() {
        val name = userEditIdentificationInfo.name
        val idCard = userEditIdentificationInfo.idCard
        // Sends nothing when either value is empty, which guards against being called before
        // checkIdentityInfo has stored input.
        if (name.isNotEmpty() && !idCard.isNullOrEmpty()) {
            IdentityVerifyApi.requestIdentityVerifyInfoManually(
                name, idCard,
                object : TapTapCallback<IdentityVerifyState> {
                    override fun onSuccess(result: IdentityVerifyState) {
                        logInfo("requestIdentityVerifyInfoManually success: result=$result")
                        // On success, the callback gets the result and the dialog closes. On
                        // waiting, the form is replaced by the waiting tips and the button closes
                        // the dialog on its next press. Any other state resets the flag and keeps
                        // the form so the user can submit again.
                        when (result.verifyState) {
                            VERIFY_STATE_SUCCESS -> {
                                ComplianceUIHelper.showToast(TapTapKit.context, "提交成功")
                                realNameCallback?.onRealNameResult(result)
                                dismissAllowingStateLoss()
                            }

                            VERIFY_STATE_WAITING -> {
                                isIdentificationInfoVerifying = true
                                visible(tvUserAuthorizationVerifyingTips)
                                gone(tvRealNameTips)
                                gone(etUserRealName)
                                gone(etUserIdentification)
                                // The waiting texts replace the tips and the button label; when
                                // this config entry is null, the layout's own waiting text and the
                                // previous button label stay.
                                TapComplianceSettings.realNameConfig?.realNameText?.authWaiting?.let {
                                    tvUserAuthorizationVerifyingTips?.text = Html.fromHtml(it.description)
                                    tvFunctionButton?.text = it.positiveButtonText
                                }
                            }

                            else -> {
                                isIdentificationInfoVerifying = false
                                ComplianceUIHelper.showToast(TapTapKit.context, "认证未通过，请提交真实信息")
                            }
                        }
                    }

                    // A failure only shows the toast; the flag and the form stay as they were, so
                    // the user can submit again.
                    override fun onFail(exception: TapTapException) {
                        logInfo("requestIdentityVerifyInfoManually failed: cause=${exception.message}")
                        ComplianceUIHelper.showToast(TapTapKit.context, "认证未通过，请提交真实信息")
                    }
                })
        }
    }

    companion object {
        /**
         * Line limit for the collapsed tips; the trimming also cuts at line index 2, which is the
         * third line.
         */
        private const val DETAIL_TIPS_MAX_LINE = 3
        private const val TIPS_SUFFIX = " 详细内容"

        /**
         * The callback is kept in a field rather than in the arguments Bundle, so only the
         * identifier and the flag go through the arguments.
         */
        fun newInstance(
            userIdentity: String = "", hasAuthRecord: Boolean = false,
            callback: RealNameVerifyCallback? = null,
        ): RealNameVerifyDialog {
            val dialog = RealNameVerifyDialog()
            val bundle = Bundle()
            bundle.putString(BundleKey.KEY_USER_IDENTIFIER, userIdentity)
            bundle.putBoolean(BundleKey.KEY_HAS_AUTH_RECORD, hasAuthRecord)
            dialog.arguments = bundle
            dialog.realNameCallback = callback
            return dialog
        }
    }
}
