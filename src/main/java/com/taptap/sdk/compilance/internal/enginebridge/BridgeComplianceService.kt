/*
 * Declares the compliance operations that a game engine can reach through the engine bridge.
 * Annotation strings name the service, each method and each labelled parameter. Methods that
 * produce data return nothing directly: they deliver a JSON string through an
 * EngineBridgeCallback.
 */
package com.taptap.sdk.compilance.internal.enginebridge

import android.app.Activity

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.enginebridge.IEngineBridgeService
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeMethod
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeParams
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeService

import org.json.JSONException

/**
 * These annotation strings are separate from the Kotlin names. Renaming a Kotlin member leaves its
 * label unchanged, while editing a label changes the name the bridge uses.
 */
@EngineBridgeService("BridgeComplianceService")
internal interface BridgeComplianceService : IEngineBridgeService {
    /**
     * Only userId carries a parameter label. The Activity parameter is left unlabelled here and in
     * the other methods that take one.
     */
    @EngineBridgeMethod("startup")
    fun startup(
        activity: Activity,
        @EngineBridgeParams("userId") userId: String
    )

    @EngineBridgeMethod("setTestEnvironment")
    fun setTestEnvironment(
        activity: Activity,
        @EngineBridgeParams("testEnv") testEnv: Boolean
    )

    @EngineBridgeMethod("exit")
    fun exit()

    /**
     * These three getters are declared able to throw JSONException. The value arrives as the
     * string given to the callback.
     */
    @EngineBridgeMethod("getCurrentAccessToken")
    @Throws(JSONException::class)
    fun getCurrentAccessToken(callback: EngineBridgeCallback)

    @EngineBridgeMethod("getUserAgeRange")
    @Throws(JSONException::class)
    fun getUserAgeRange(callback: EngineBridgeCallback)

    @EngineBridgeMethod("getUserRemainTime")
    @Throws(JSONException::class)
    fun getUserRemainTime(callback: EngineBridgeCallback)

    @EngineBridgeMethod("registerComplianceCallback")
    fun registerComplianceCallback(
        callback: EngineBridgeCallback
    )


    @EngineBridgeMethod("checkPaymentLimit")
    fun checkPaymentLimit(
        activity: Activity,
        @EngineBridgeParams("amount") amount: Int,
        callback: EngineBridgeCallback
    )

    /**
     * Here the label is submitAmount while the Kotlin parameter is amount. In checkPaymentLimit,
     * both the label and the parameter are amount.
     */
    @EngineBridgeMethod("submitPayment")
    fun submitPayment(
        @EngineBridgeParams("submitAmount") amount: Int,
        callback: EngineBridgeCallback
    )
}
