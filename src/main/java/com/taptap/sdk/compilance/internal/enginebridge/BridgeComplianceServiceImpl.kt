/*
 * Adapts engine bridge calls onto the TapTapCompliance API, with one getter reading from
 * TapComplianceInternal instead. Every result goes back to the engine as a JSON string passed to
 * EngineBridgeCallback.onResult. The asynchronous payment methods wrap the engine callback in a
 * TapTapCallback. That wrapper turns success or failure into a "success" flag of 0 or -1. The
 * compliance listener forwards each code and its extras map as they arrive. No state is kept
 * between calls.
 */
package com.taptap.sdk.compilance.internal.enginebridge

import android.app.Activity

import com.taptap.sdk.compilance.TapTapCompliance
import com.taptap.sdk.compilance.TapTapComplianceCallback
import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

import kotlinx.serialization.json.JsonElement

import org.json.JSONException
import org.json.JSONObject

internal class BridgeComplianceServiceImpl : BridgeComplianceService {
    override fun startup(activity: Activity, userId: String) {
        logInfo("startup from engine bridge")
        TapTapCompliance.startup(activity, userId)
    }

    override fun setTestEnvironment(activity: Activity, testEnv: Boolean) {
        TapTapCompliance.setTestEnvironment(activity, testEnv)
    }

    override fun exit() {
        logInfo("exit from engine bridge")
        TapTapCompliance.exit()
    }

    @Throws(JSONException::class)
    override fun getCurrentAccessToken(callback: EngineBridgeCallback) {
        logInfo("getCurrentAccessToken from engine bridge")
        // With org.json, putting a null value removes the key. If the token is null, the engine
        // receives {} rather than a "token" entry.
        val token = TapTapCompliance.getCurrentAccessToken()
        callback.onResult(JSONObject().apply {
            put("token", token)
        }.toString())
    }

    @Throws(JSONException::class)
    override fun getUserAgeRange(callback: EngineBridgeCallback) {
        // Unlike the other methods, this one reads through TapComplianceInternal and logs nothing.
        callback.onResult(JSONObject().apply {
            put("ageRange", TapComplianceInternal.getUserAgeRange())
        }.toString())
    }

    @Throws(JSONException::class)
    override fun getUserRemainTime(callback: EngineBridgeCallback) {
        logInfo("getUserRemainTime from engine bridge")
        callback.onResult(JSONObject().apply {
            put("remainTime", TapTapCompliance.getRemainingTime())
        }.toString())
    }

    override fun registerComplianceCallback(callback: EngineBridgeCallback) {
        logInfo("registerComplianceCallback from engine bridge")
        // Every call registers a fresh listener that wraps this engine callback. The engine's
        // onResult then fires once per compliance result delivered, not once per registration.
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
                var extras: JSONObject? = null

                // Extras stay null when no map is given. Entries whose value is null are dropped
                // by put, so a map of only null values yields {}.
                extra?.let {
                    extras = JSONObject()
                    extra.forEach {
                        extras!!.put(it.key, it.value)
                    }
                }

                // Because extras may be null, the "extras" key can be missing altogether. For
                // example, code 500 with a null map produces {"code":500}.
                val res = JSONObject().apply {
                    put("code", code)
                    put("extras", extras)
                }.toString()
                logInfo("engine bridge callback: result=$res")

                callback.onResult(res)
            }
        })
    }

    override fun checkPaymentLimit(activity: Activity, amount: Int, callback: EngineBridgeCallback) {
        logInfo("checkPaymentLimit from engine bridge: amount=$amount")
        TapTapCompliance.checkPaymentLimit(activity, amount, object : TapTapCallback<CheckPaymentResult> {
            override fun onSuccess(result: CheckPaymentResult) {
                callback.onResult(JSONObject().apply {
                    // A success value of 0 means the check itself completed, and status carries
                    // its outcome. For example, a true status gives {"success":0,"status":1,...}.
                    // A null title or description is omitted.
                    put("success", 0)
                    put("status", if (result.status) 1 else 0)
                    put("title", result.title)
                    put("description", result.description)
                }.toString())
            }

            override fun onFail(exception: TapTapException) {
                callback.onResult(JSONObject().apply {
                    // Failures report -1 with the exception message. A null message leaves only
                    // {"success":-1}.
                    put("success", -1)
                    put("description", exception.message)
                }.toString())
            }
        })
    }

    override fun submitPayment(amount: Int, callback: EngineBridgeCallback) {
        logInfo("submitPayment from engine bridge: amount=$amount")
        // The JsonElement result is ignored. On success the engine receives only {"success":0}.
        TapTapCompliance.submitPayment(amount, object : TapTapCallback<JsonElement> {
            override fun onSuccess(result: JsonElement) {
                callback.onResult(JSONObject().apply {
                    put("success", 0)
                }.toString())
            }

            override fun onFail(exception: TapTapException) {
                callback.onResult(JSONObject().apply {
                    put("success", -1)
                    put("description", exception.message)
                }.toString())
            }
        })
    }
}
