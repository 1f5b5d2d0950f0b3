/*
 * Serializable age-check result; a missing allow field deserializes as false.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

@Serializable
data class AgeCheckResult(
    val allow: Boolean = false
)
