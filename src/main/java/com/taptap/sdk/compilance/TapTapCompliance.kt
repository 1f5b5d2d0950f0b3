/*
 * Public static entry point for compliance features. Every method forwards directly to
 * TapComplianceInternal, and @JvmStatic exposes each as a static method to Java callers.
 */
package com.taptap.sdk.compilance

import android.app.Activity

import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback

import kotlinx.serialization.json.JsonElement

object TapTapCompliance {

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.registerComplianceCallback(callback)
    }

    @JvmStatic
    fun unregisterComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.unregisterComplianceCallback(callback)
    }

    @JvmStatic
    fun setTestEnvironment(activity: Activity, isTestEnv: Boolean) {
        TapComplianceInternal.setTestEnvironment(activity, isTestEnv)
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        // Startup is handed to startupWithTapTap with both the activity and the userId.
        TapComplianceInternal.startupWithTapTap(activity, userId)
    }

    /**
     * 玩家主动退出游戏（登出）
     */
    @JvmStatic
    fun exit() {
        // Logout maps to unbindUser in the internal layer.
        TapComplianceInternal.unbindUser()
    }

    @JvmStatic
    fun getAgeRange():
            Int {
        // The age range is returned as the raw Int from getUserAgeRange, unchanged.
        return TapComplianceInternal.getUserAgeRange()
    }

    @JvmStatic
    fun getCurrentAccessToken(): String {
        return TapComplianceInternal.getCurrentAccessToken()
    }

    @JvmStatic
    fun getRemainingTime():
            Int {
        return TapComplianceInternal.getRemainingTime()
    }

    /**
     * 提交用户游戏支付、充值行为
     * @param amount 金额
     * @param callback 回调结果
     */
    @JvmStatic
    fun submitPayment(
        amount: Int,
        callback: TapTapCallback<JsonElement>? = null
    ) {
        TapComplianceInternal.submitPayment(amount, callback)
    }

    /**
     * 触发支付前限额检查
     * @param activity 当前 Activity
     * @param amount 金额
     * @param callback 回调结果
     */
    @JvmStatic
    fun checkPaymentLimit(
        activity: Activity,
        amount: Int,
        callback: TapTapCallback<CheckPaymentResult>? = null
    ) {
        // The public name checkPaymentLimit maps to internal checkPayment, which also receives the
        // activity.
        TapComplianceInternal.checkPayment(activity, amount, callback)
    }
}
