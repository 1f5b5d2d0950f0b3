// Stand-in for the TapTap SDK init options (com.taptap.sdk.initializer): region 0 is mainland
// China, 1 overseas; the compliance flags are read by its initializer.
package com.taptap.sdk.initializer.api.option

class TapTapSdkOptions @JvmOverloads constructor(
    val clientId: String,
    val clientToken: String = "",
    val region: Int = 0,
    val showSwitchAccount: Boolean = false,
    val useAgeRange: Boolean = true
)
