/*
 * Carries a payment check outcome decoded from JSON, where the allow key fills status.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A response without allow decodes with status false, and missing texts stay empty.
 */
@Serializable
data class CheckPaymentResult(
    @SerialName("allow") var status: Boolean = false,
    var title: String = "",
    var description: String = ""
)
