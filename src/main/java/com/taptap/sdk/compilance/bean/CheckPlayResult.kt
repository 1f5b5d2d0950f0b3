/*
 * Carries a play-check response decoded by kotlinx.serialization; any missing JSON key defaults to
 * zero or empty text.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckPlayResult(
    @SerialName("remain_time")
    var remainTime: Int = 0,
    var title: String = "",
    var description: String = ""
)
