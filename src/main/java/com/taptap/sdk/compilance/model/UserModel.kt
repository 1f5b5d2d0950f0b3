/*
 * Holds the current user and their anti-addiction config as process-wide state, which the timing
 * code reads and updates.
 */
package com.taptap.sdk.compilance.model

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.bean.UserInfo
import com.taptap.sdk.compilance.internal.TapComplianceInternal

internal object UserModel {

    var currentUser: UserInfo? = null
        private set

    var currentUserAntiConfig : UserAntiConfig? = null
    val holidaySet = hashSetOf<String>()

    fun unbindUser() {
        currentUser = null
    }

    fun updateCurrentUserInfo(info: UserInfo) {
        currentUser = info
    }

    /**
     * Builds a new UserInfo instead of updating the old one, so any remaining time kept on the
     * previous user is discarded.
     */
    fun updateIdentifyState(state: IdentityVerifyState) {
        currentUser = UserInfo(
            userId = TapComplianceInternal.userId,
            ageLimit = state.ageLimit,
            accessToken = state.accessToken,
        )
    }

    fun updateUserAntiConfig(antiConfig: UserAntiConfig) {
        // holidays are taken from the local time range config
        antiConfig.local ?: return
        holidaySet.clear()
        antiConfig.local.timeRange?.holidays?.let { holidaySet.addAll(it) }
        currentUserAntiConfig = antiConfig
    }
}
