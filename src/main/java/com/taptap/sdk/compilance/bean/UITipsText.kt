/*
 * Serializable pair of optional allow and reject tip texts, each null when absent.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

@Serializable
internal data class UITipsText(
    val allow: TipsDesc? = null,
    val reject: TipsDesc? = null,
)
