// Stand-in for the TapTap kit's global state (com.taptap.sdk.kit): the app context, set by TapTapSdk.init.
package com.taptap.sdk.kit.internal

import android.content.Context

object TapTapKit {
    lateinit var context: Context

    /** The kit's research-and-development servers; off in this build. */
    var isRND: Boolean = false
}
