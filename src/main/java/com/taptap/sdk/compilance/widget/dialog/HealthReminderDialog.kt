/*
 * Shows a health reminder whose buttons, texts and click actions depend on a limit type.
 * newInstance packs the type and texts into the arguments. AbsDialogFragment then runs
 * handleArgumentsData to restore them before initView binds the views, wires the clicks, and sets
 * button visibility and text. The function button first closes the dialog, then acts on the type.
 * The two time-limit types finish all activities and exit the process, the certification type
 * calls checkPending, and the remaining-time type calls enterGame. The switch-account button calls
 * TapComplianceInternal.switchAccount and closes the dialog.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.taptap.sdk.compilance.HealthReminderCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.bean.Prompt
import com.taptap.sdk.compilance.constants.BundleKey
import com.taptap.sdk.compilance.constants.HealthReminderConstants
import com.taptap.sdk.compilance.internal.HandleRemindTypeCallback
import com.taptap.sdk.compilance.internal.HandleVerifyResultCallback
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import kotlin.system.exitProcess

/**
 * reminderCallback is kept in a field, not in the arguments. A dialog recreated by the system has
 * its arguments but a null callback, so the 1002 and 1004 actions then use the callback that their
 * type is always shown with.
 */
@SuppressLint("ValidFragment")
internal class HealthReminderDialog : AbsDialogFragment() {

  /**
   * This value is read from the arguments. It selects which buttons show, where the texts come
   * from, and what the function button does.
   */
  private var currentLimitType = 0
  private var reminderCallback: HealthReminderCallback? = null
  private var title = ""
  private var description = ""
  private var negativeButtonStr = ""
  private var positiveButtonStr = ""
  private var tvTitle: TextView? = null
  private var tvLimitTips: TextView? = null
  private var tvSwitchAccountButton: TextView? = null
  private var tvFunctionButton: TextView? = null

  companion object {
    /**
     * Every parameter has a default, so callers pass only what they need. The callback is the only
     * value not written to the bundle.
     */
    fun newInstance(limitType: Int = 0,
        title: String = "",
        description: String = "",
        positiveText: String = "",
        negativeText: String = "",
        reminderCallback: HealthReminderCallback? = null): HealthReminderDialog {
      return HealthReminderDialog().apply {
        arguments = Bundle().apply {
          putInt(BundleKey.KEY_LIMIT_TYPE, limitType)
          putString(BundleKey.KEY_TITLE, title)
          putString(BundleKey.KEY_DESCRIPTION, description)
          putString(BundleKey.KEY_NEGATIVE_BUTTON, negativeText)
          putString(BundleKey.KEY_POSITIVE_BUTTON, positiveText)
        }
        this.reminderCallback = reminderCallback
      }
    }
  }

  /**
   * 更新按钮显示状态
   */
  private fun updateButtonView() {
    visible(tvFunctionButton)
    when (currentLimitType) {
      // These two types show only the function button, and every other type also shows the
      // switch-account button.
      HealthReminderConstants.TYPE_REMAIN_TIME_TIPS, HealthReminderConstants.TYPE_PAY_LIMIT -> {
        gone(tvSwitchAccountButton)
      }
      else -> visible(tvSwitchAccountButton)
    }
  }

  override fun getLayoutResId(): Int {
    return R.layout.compliance_dialog_health_reminder
  }

  override fun handleArgumentsData(bundle: Bundle) {
    currentLimitType = bundle.getInt(BundleKey.KEY_LIMIT_TYPE)
    // Passing a default makes a missing key yield an empty string instead of null.
    title = bundle.getString(BundleKey.KEY_TITLE, "")
    description = bundle.getString(BundleKey.KEY_DESCRIPTION, "")
    negativeButtonStr = bundle.getString(BundleKey.KEY_NEGATIVE_BUTTON, "")
    positiveButtonStr = bundle.getString(BundleKey.KEY_POSITIVE_BUTTON, "")
  }

  override fun initView(rootView: View?) {
    rootView ?: return
    tvTitle = rootView.findViewById(R.id.tv_title)
    tvLimitTips = rootView.findViewById(R.id.tv_limit_tips)
    tvSwitchAccountButton = rootView.findViewById(R.id.tv_switch_account_button)
    tvFunctionButton = rootView.findViewById(R.id.tv_function_button)
    // ScrollingMovementMethod lets long tip text scroll inside its own view.
    tvLimitTips?.movementMethod = ScrollingMovementMethod.getInstance()
    tvSwitchAccountButton?.setOnClickListener {
      TapComplianceInternal.switchAccount()
      dismissAllowingStateLoss()
    }
    tvFunctionButton?.setOnClickListener {
      // The dialog is dismissed before the type's action runs, including the process exit.
      dismissAllowingStateLoss()
      when (currentLimitType) {
        // these limits close the game
        HealthReminderConstants.TYPE_TIME_LIMIT, HealthReminderConstants.TYPE_OUT_OF_PLAYABLE_TIME -> {
          activity.finishAffinity()
          exitProcess(0)
        }
        // When the field is null, a fresh callback of the matching internal type is used.
        HealthReminderConstants.TYPE_DURING_CERTIFICATION -> (reminderCallback ?: HandleVerifyResultCallback()).checkPending()
        HealthReminderConstants.TYPE_REMAIN_TIME_TIPS -> (reminderCallback ?: HandleRemindTypeCallback()).enterGame()
        HealthReminderConstants.TYPE_PAY_LIMIT -> dismissAllowingStateLoss()
      }
    }
    updateButtonView()
    // The global setting overrides updateButtonView and hides the button even for types that would
    // show it.
    if (!TapComplianceInternal.showSwitchAccount) {
      gone(tvSwitchAccountButton)
    }
    // This covers both ways the button can be hidden. Whenever the function button stands alone,
    // it gets the positive background and white text.
    if (tvSwitchAccountButton?.visibility != View.VISIBLE) {
      tvFunctionButton?.setBackgroundResource(R.drawable.compliance_alert_positive_bg)
      tvFunctionButton?.setTextColor(Color.WHITE)
    }
    // For the certification type the texts come from settings instead of the arguments. If the
    // config or its texts are null, prompt is null and the views keep their layout text.
    val prompt = if (currentLimitType == HealthReminderConstants.TYPE_DURING_CERTIFICATION) {
      TapComplianceSettings.realNameConfig?.realNameText?.authWaiting
    } else {
      Prompt(title, description, negativeButtonStr, positiveButtonStr)
    }
    prompt?.apply {
      tvTitle?.text = this.title
      // The description is parsed as HTML. Only the function button's text is set, and the
      // switch-account button keeps the text from its layout.
      tvLimitTips?.text = Html.fromHtml(this.description)
      tvFunctionButton?.text = this.positiveButtonText
    }
  }
}
