package com.taptap.sdk.compilance.widget.dialog

import android.app.DialogFragment

/**
 * The platform DialogFragment, shown through the activity's fragmentManager.
 */
internal abstract class BaseDialogFragment : DialogFragment()
