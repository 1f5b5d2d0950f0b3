/*
 * Describes a start-to-end time window with optional tip text and holidays.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as empty strings or null.
 */
@Serializable
internal data class TimeRangeConfig(
    @SerialName("time_start")
    val timeStart: String? = "",
    @SerialName("time_end")
    val timeEnd: String? = "",
    val text: UITipsText? = null,
    val holidays: List<String>? = null
)
