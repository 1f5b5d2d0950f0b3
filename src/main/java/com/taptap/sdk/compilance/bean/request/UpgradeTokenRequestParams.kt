/*
 * Serializable request body for a token upgrade, whose optional v1Token is serialized as
 * anti_addiction_token_v1 and defaults to null.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpgradeTokenRequestParams(
    @SerialName("anti_addiction_token_v1") val v1Token: String? = null
)
