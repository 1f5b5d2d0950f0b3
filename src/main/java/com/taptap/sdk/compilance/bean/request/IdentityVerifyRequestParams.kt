/*
 * Serializable request body for identity verification that carries a name and an ID card number,
 * the latter under the serial name idcard.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdentityVerifyRequestParams(
    val name: String = "",
    @SerialName("idcard") val idCard: String = ""
)
