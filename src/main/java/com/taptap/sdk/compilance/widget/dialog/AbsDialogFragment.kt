/*
 * Base class for dialog fragments that build their content from their arguments. onCreateView
 * passes the arguments bundle to handleArgumentsData, inflates getLayoutResId, then hands the view
 * to initView, so a subclass's initView can use fields that handleArgumentsData has set. onStart
 * sizes the window, lets it extend into short-edge display cutouts, and hides the navigation bar.
 * show and dismissAllowingStateLoss log any exception instead of throwing it.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.app.Dialog
import android.app.FragmentManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager.LayoutParams
import cn.m4399.operate.WindowCutoutUtils
import com.taptap.sdk.compilance.extensions.hideNavBar
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.compilance.widget.getScreenHeight
import com.taptap.sdk.compilance.widget.getScreenWidth
import com.taptap.sdk.kit.internal.extensions.toPx

internal abstract class AbsDialogFragment : BaseDialogFragment() {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // requestFeature has to run before content is added to the window, so it is done here rather
    // than in onCreateView or onStart.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  override fun dismissAllowingStateLoss() {
    try {
      super.dismissAllowingStateLoss()
    } catch (e: Throwable) {
      logError("dismissAllowingStateLoss with error", e)
    }
  }

  override fun onCreateView(inflater: LayoutInflater?,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    dialog?.window?.setFlags(LayoutParams.FLAG_HARDWARE_ACCELERATED, LayoutParams.FLAG_HARDWARE_ACCELERATED)
    // Without arguments handleArgumentsData cannot run, so the fragment closes itself and shows no
    // view.
    if (arguments == null) {
      dismissAllowingStateLoss()
      return null
    }

    arguments?.apply {
      handleArgumentsData(this)
    }
    // When the inflater is null, initView is skipped and null is returned.
    val rootView = inflater?.inflate(getLayoutResId(), container, false)
    if (rootView != null) {
      initView(rootView)
    }
    return rootView
  }

  abstract fun handleArgumentsData(bundle: Bundle)
  abstract fun initView(rootView: View?)
  abstract fun getLayoutResId(): Int

  override fun onStart() {
    super.onStart()
    dialog?.window?.apply {
      val params = attributes
      // The cutout mode field exists only from API 28.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        WindowCutoutUtils.setCutoutMode(params, LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        attributes = params
      }
      decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      val preferMaxWidth = 335F.toPx()
      // This caps the size at the screen: if toPx gives 1005 on a screen 720 pixels wide, the
      // width becomes 720.
      params.width = preferMaxWidth.coerceAtMost(activity.getScreenWidth())
      val preferMaxHeight = 320F.toPx()
      params.height = preferMaxHeight.coerceAtMost(activity.getScreenHeight())
      // The attributes are assigned back so the window picks up the new width and height.
      attributes = params
      hideNavBar()
    }
  }

  override fun show(manager: FragmentManager?, tag: String?) {
    try {
      super.show(manager, tag)
    } catch (e: Throwable) {
      logError("", e)
    }
  }
}
