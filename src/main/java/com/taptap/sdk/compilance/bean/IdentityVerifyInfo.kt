/*
 * Carries identity-verification data for kotlinx.serialization; the three snake_case keys map onto
 * nullable fields that default to null, while name and phoneNumber default to empty strings.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdentityVerifyInfo(
    @SerialName("identify_state")
    var identifyState: Int? = null,
    @SerialName("id_card")
    var idCard: String? = null,
    @SerialName("anti_addiction_token")
    val antiAddictionToken: String? = null,
    var name: String = "",
    var phoneNumber: String = ""
)
