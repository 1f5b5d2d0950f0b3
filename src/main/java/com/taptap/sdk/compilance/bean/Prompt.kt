/*
 * Holds a prompt's title, description and two button labels, decoded with kotlinx.serialization.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any missing key decodes to null, and the button labels are read from the snake_case keys.
 */
@Serializable
internal data class Prompt(
    val title: String? = null,
    val description: String? = null,
    @SerialName("negative_button")
    val negativeButtonText: String? = null,
    @SerialName("positive_button")
    val positiveButtonText: String? = null,
)
