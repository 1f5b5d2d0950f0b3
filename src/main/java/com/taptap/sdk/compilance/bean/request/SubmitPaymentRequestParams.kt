/*
 * Serializable request body carrying a single integer payment amount to submit.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.Serializable

@Serializable
data class SubmitPaymentRequestParams(
    val amount: Int
)
