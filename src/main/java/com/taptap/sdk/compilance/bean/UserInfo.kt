/*
 * Holds a serializable user record whose remaining time is set with resetRemainTime and counted
 * down by updateRemainTime.
 */
package com.taptap.sdk.compilance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val code: String? = null,
    @SerialName("user_id")
    val userId: String? = null,
    val ageLimit: Int? = null,
    @SerialName("access_token")
    val accessToken: String? = null,
    private var remainTime: Int = 0,
    var saveTimeStamp: Long = 0,
    var game: String? = null
) {
    /**
     * True only when ageLimit is exactly 18 or 110; a null or any other value counts as not adult.
     */
    val isAdult: Boolean
        get() = ageLimit == 18 || ageLimit == 110

    fun getRemainTime(): Int = remainTime

    fun resetRemainTime(time: Int) {
        remainTime = time
    }

    // Subtracts the given time, never going below zero.
    @Synchronized
    fun updateRemainTime(time: Int) {
        remainTime -= time
        if (remainTime < 0) {
            remainTime = 0
        }
    }
}
