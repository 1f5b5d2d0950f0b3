/*
 * Runs TapTap authorization for compliance. It shows a loading indicator, obtains a TapTap
 * identify token, and exchanges it through IdentityVerifyApi for an identity verification state.
 * That state is then mapped onto TapAuthorizationCallback. Loading is dismissed on each terminal
 * branch of the async callbacks, and failures fall back to manual real-name verification instead
 * of calling onFail.
 */
package com.taptap.sdk.compilance.api

import android.app.Activity

import com.taptap.sdk.compilance.TapAuthorizationCallback
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.VERIFY_STATE_SUCCESS
import com.taptap.sdk.compilance.bean.VERIFY_STATE_WAITING
import com.taptap.sdk.compilance.internal.logError
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken

object TapAuthorizationApi {


    fun checkAuthorizationFromTapTap(
        activity: Activity,
        callback: TapAuthorizationCallback
    ) {
        // runCatching traps only exceptions thrown synchronously while starting the request;
        // results arriving later go through the TapTapCallback handlers.
        runCatching {
            ComplianceUIHelper.showLoading(activity)
            TapLoginModel.getTapIdentifyToken(
                activity,
                object : TapTapCallback<AccessToken> {
                    override fun onSuccess(accessToken: AccessToken) {
                        // Loading stays visible here and is dismissed once the token exchange
                        // finishes.
                        uploadTapAuthorizationInfo(accessToken, callback)
                    }

                    override fun onCancel() {
                        ComplianceUIHelper.dismissLoading()
                        ComplianceUIHelper.showToast(activity, "授权取消")
                        callback.onCancel()
                    }

                    // A login failure is not reported as a failure; after a toast, the user is
                    // sent to manual verification.
                    override fun onFail(exception: TapTapException) {
                        ComplianceUIHelper.dismissLoading()
                        ComplianceUIHelper.showToast(activity, "授权失败")
                        callback.goToRealNameManual()
                    }

                }
            )
        }.onFailure {
            it.printStackTrace()
            callback.goToRealNameManual()
        }

    }

    private fun uploadTapAuthorizationInfo(
        accessToken: AccessToken,
        callback: TapAuthorizationCallback
    ) {
        IdentityVerifyApi.getTokenWithTapToken(
            accessToken,
            object : TapTapCallback<IdentityVerifyState> {

                override fun onSuccess(result: IdentityVerifyState) {
                    ComplianceUIHelper.dismissLoading()
                    // Example: VERIFY_STATE_WAITING leads to goToUnderReview, and any state other
                    // than success or waiting goes to manual verification.
                    if (result.verifyState == VERIFY_STATE_SUCCESS) {
                        callback.onSuccess(result)
                    } else if (result.verifyState == VERIFY_STATE_WAITING) {
                        callback.goToUnderReview()
                    } else {
                        callback.goToRealNameManual()
                    }
                }

                // Exchange errors are logged, then handled like an unrecognized state.
                override fun onFail(exception: TapTapException) {
                    logError(exception.message, exception)
                    ComplianceUIHelper.dismissLoading()
                    callback.goToRealNameManual()
                }


            })
    }
}
