/*
 * Holds a tip title and description; absent JSON keys decode as empty strings.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

@Serializable
data class TipsDesc(
    val title: String? = "",
    val description: String? = ""
)
