/*
 * Serializable configuration that pairs optional real-name text with a manual-auth switch.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent manual_auth_enable key decodes as false, and an absent real_name_text key decodes as
 * null.
 */
@Serializable
internal data class RealNameConfig(
    @SerialName("real_name_text") val realNameText: RealNameText? = null,

    @SerialName("manual_auth_enable") val manualAuthEnable: Boolean = false,
)
