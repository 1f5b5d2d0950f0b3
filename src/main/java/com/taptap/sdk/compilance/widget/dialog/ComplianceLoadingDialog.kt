/*
 * Shows a full-screen, transparent loading overlay that the user cannot cancel, with a spinning
 * image. Unlike AbsDialogFragment subclasses, it takes no arguments and always inflates one fixed
 * layout. onViewCreated loads the rotation animation into mAnimation and starts it on the image.
 * Both dismiss paths cancel the animation and clear it once the parent dismiss has returned.
 * onStart removes dimming and makes the window match its parent, so the overlay covers the screen.
 * On API 28 and above it also extends into display cutouts, and it sets the fullscreen flags.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import cn.m4399.operate.WindowCutoutUtils
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.extensions.fixHoloThemeIssue
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.kit.internal.extensions.visible

internal class ComplianceLoadingDialog : BaseDialogFragment() {
  /**
   * This field is null before the view is created and after a dismiss. It is kept so that both
   * dismiss overrides can stop the animation.
   */
  private var mAnimation: Animation? = null
  override fun dismiss() {
    try {
      super.dismiss()
      // These lines run only if the parent dismiss did not throw. Otherwise the exception is
      // logged with its message, or with an empty string when it has no message.
      mAnimation?.cancel()
      mAnimation = null
    } catch (e: Throwable) {
      logError(e.message.orEmpty(),e)
    }
  }

  override fun dismissAllowingStateLoss() {
    try {
      super.dismissAllowingStateLoss()
      mAnimation?.cancel()
      mAnimation = null
    } catch (e: Throwable) {
      logError(e.message.orEmpty(), e)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Fullscreen is also set again at the end of onStart.
    dialog?.window?.apply {
      setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN)
      decorView.setPadding(0, 0, 0, 0)
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater?,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater?.inflate(R.layout.compliance_loading_dialog, container, false)
  }

  override fun onStart() {
    super.onStart()
    dialog?.fixHoloThemeIssue()
    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // With both settings off, neither the back key nor an outside touch closes the overlay. Only
    // an explicit dismiss call removes it.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    val params = dialog.window?.attributes
    // Matching the parent in both directions makes the transparent window cover the whole screen
    // rather than a dialog-sized box.
    params?.width = WindowManager.LayoutParams.MATCH_PARENT
    params?.height = WindowManager.LayoutParams.MATCH_PARENT
    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    if (dialog != null && dialog.window != null) {
      val window = dialog.window
      val dialogView = window?.decorView
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        if (params != null) {
          WindowCutoutUtils.setCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        }
        if (window != null) {
          window.attributes = params
        }
      }
      dialogView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
    // The params are assigned here, outside the API check, so the width and height take effect on
    // every API level.
    dialog.window?.attributes = params
    dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN)
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // When there is no view, no animation is created and mAnimation stays null.
    val loadingLayout = view ?: return
    val loadingImageView = loadingLayout.findViewById<ImageView>(R.id.iv_toast_loading)
    visible(loadingLayout.findViewById<FrameLayout>(R.id.fl_toast_loading))
    mAnimation = AnimationUtils.loadAnimation(activity, R.anim.compliance_anim_loading)
    // A linear interpolator keeps the spin at a constant speed, with no easing at the start or end
    // of each cycle.
    mAnimation?.interpolator = LinearInterpolator()
    loadingImageView.setImageResource(R.drawable.compliance_loading)
    loadingImageView.startAnimation(mAnimation)
  }
}
