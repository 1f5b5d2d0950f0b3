/*
 * Maps a JSON identity verification result onto mutable fields; the constants below are the status
 * strings.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

const val VERIFY_STATE_SUCCESS = "pass"
const val VERIFY_STATE_FAILED = "failed"
const val VERIFY_STATE_WAITING = "waiting"
/**
 * Missing keys deserialize as failed status, empty token and zero age limit.
 */
@Serializable
data class IdentityVerifyState(
    @SerialName("status")
    var verifyState: String = VERIFY_STATE_FAILED,
    @SerialName("anti_addiction_token")
    var accessToken: String = "",
    @SerialName("age_limit")
    var ageLimit: Int = 0
)
