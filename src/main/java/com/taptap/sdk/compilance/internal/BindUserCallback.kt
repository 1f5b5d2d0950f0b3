/*
 * Handles the result of binding a user. On success it stores the user's id, age limit and access
 * token, then runs the play check. On failure it passes the error straight to the caller.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.UserInfo
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * bindCallback may be null; failures are then dropped, and the play check is handed null.
 */
internal class BindUserCallback(private val bindCallback: TapTapCallback<Any?>?) :
    TapTapCallback<IdentityVerifyState> {
    override fun onFail(exception: TapTapException) {
        bindCallback?.onFail(exception)
    }

    override fun onSuccess(result: IdentityVerifyState) {
        // save user info
        UserModel.updateCurrentUserInfo(
            UserInfo(
                userId = TapComplianceInternal.userId,
                ageLimit = result.ageLimit,
                accessToken = result.accessToken
            )
        )

        // check if play is allowed
        TapComplianceInternal.checkPlayable(bindCallback)
    }
}
