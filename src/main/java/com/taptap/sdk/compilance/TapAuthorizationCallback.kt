/*
 * Outcome callbacks for TapTap authorization: success with identity state, cancel, failure with an
 * optional cause, or redirects to manual verification or review.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.bean.IdentityVerifyState

interface TapAuthorizationCallback {

    /**
     * 实名成功
     */
    fun onSuccess(identifyState: IdentityVerifyState)

    /**
     * 取消授权
     */
    fun onCancel()

    /**
     * 授权失败
     */
    fun onFail(e: Throwable?)

    /**
     * 跳转实名制接口
     */
    fun goToRealNameManual()

    /**
     * 跳转未成年模式审核中
     */
    fun goToUnderReview()


}
