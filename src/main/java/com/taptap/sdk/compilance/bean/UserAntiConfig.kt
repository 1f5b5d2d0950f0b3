/*
 * Serializable user configuration bundling real-name state, anti-addiction policy, content-rating
 * check result and local data, each optional and null when missing.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UserAntiConfig(
    @SerialName("real_name")
    val realNameState: UserState? = null,

    @SerialName("anti_addiction")
    val antiAddiction: AntiPolicy? = null,

    @SerialName("content_rating_check")
    val ageCheckResult: AgeCheckResult? = null,
    val local : Local? = null
)
