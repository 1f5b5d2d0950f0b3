/*
 * Wraps an optional time range configuration read from the time_range JSON key; null when that key
 * is absent.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Local(
    @SerialName("time_range")
    val timeRange: TimeRangeConfig? = null
)
