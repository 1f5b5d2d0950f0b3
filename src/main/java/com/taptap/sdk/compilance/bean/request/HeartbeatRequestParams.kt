/*
 * Heartbeat request body with one field, serialized under the session_id JSON key.
 */
package com.taptap.sdk.compilance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatRequestParams(
    @SerialName("session_id") val sessionId: String = ""
)
