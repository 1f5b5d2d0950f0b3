// Stand-in for the TapTap kit's view extensions in receiver form (com.taptap.sdk.kit); a separate
// file because they share a JVM signature with visible(View?) and gone(View?).
package com.taptap.sdk.kit.internal.extensions

import android.view.View

fun View?.visible() = visible(this)

fun View?.gone() = gone(this)
