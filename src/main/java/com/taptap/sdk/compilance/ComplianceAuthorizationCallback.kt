/*
 * Callback contract for the authorization flow. Success carries the identity state, while the
 * other methods route to manual verification, review, cancel or close.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.bean.IdentityVerifyState

interface ComplianceAuthorizationCallback {

    /**
     * 实名成功
     */
    fun onRealNameSuccess(identifyState: IdentityVerifyState)

    /**
     * 跳转实名制接口
     */
    fun goToRealNameManual(isFallback: Boolean)

    /**
     * 跳转未成年模式审核中
     */
    fun goToUnderReview()

    /**
     * 取消授权
     */
    fun onCancel()

    /**
     * 关闭实名认证界面
     */
    fun onCloseRealName()
}
