/*
 * Decodes a policy record from JSON with kotlinx.serialization, mapping snake_case keys onto these
 * properties.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys default to an empty string or 0, but an explicit JSON null still decodes as null.
 */
@Serializable
data class AntiPolicy(
    @SerialName("policy_active")
    val policyActive: String? = "",
    @SerialName("policy_model")
    val policyModel: String? = "",
    @SerialName("policy_heartbeat_interval")
    val policyHeartbeatInterval: Int? = 0
)
