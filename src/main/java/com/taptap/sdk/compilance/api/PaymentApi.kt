/*
 * Sends two payment requests and reports each outcome through a callback: a GET that asks whether
 * an amount may be paid, and a JSON POST that submits an amount. Both run inside runAsync, add a
 * "test_mode=1" query only in the test environment, and send the current user's access token in a
 * header. Each parses the response with a retrying TapHttpCall and then switches to the main
 * thread to deliver the result. A token-expired failure is not passed to the caller's callback; it
 * becomes a TOKEN_EXPIRED compliance message.
 */
package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.bean.CheckPaymentResult
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.constants.RequestPath
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.compilance.internal.netApi
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

object PaymentApi {
    /**
     * Puts the amount into the query as a string, so 600 becomes amount=600, and returns the Job
     * started by runAsync.
     */
    fun checkPayment(amount: Int, callback: TapTapCallback<CheckPaymentResult>): Job =
        runAsync {
            val query = mutableMapOf("amount" to amount.toString())
            val param = netApi.get(RequestPath.CHECK_PAYABLE)
            for ((key, value) in query) {
                param.addQuery(key, value)
            }
            if (TapComplianceInternal.isTestEnvironment()) {
                param.addQuery("test_mode", "1")
            }
            // With no current user the header is still sent, but its value is an empty string.
            val tokenParam = param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )
            val call = TapHttpCall(
                tokenParam,
                TapHttpParser.SdkDefaultParser<CheckPaymentResult> { jsonObject: JsonObject? ->
                    var value: CheckPaymentResult? = null
                    if (jsonObject != null) {
                        // A decode failure is logged and the parser yields null instead of
                        // throwing.
                        try {
                            value = TapJson.json.decodeFromJsonElement<CheckPaymentResult?>(jsonObject)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                        }
                    }
                    value
                },
                TapHttpRetry.SdkDefault(tokenParam.backoffHandler)
            )
            val result = call.enqueueResult()
            // A Kotlin Result holds either a value or an exception, so only one of these two
            // branches runs for each call.
            result.onSuccess {
                dispatchMain { callback.onSuccess(it) }
            }
            result.exceptionOrNull()?.let { throwable ->
                dispatchMain {
                    // On token expiry the callback gets neither onSuccess nor onFail, so a caller
                    // waiting on it will not be called back.
                    if (throwable.isTokenExpired()) {
                        // token expired
                        TapComplianceInternal.notifyMessageInternal(ComplianceMessage.TOKEN_EXPIRED)
                    } else {
                        // Only the throwable's message text is kept in the new exception.
                        callback.onFail(TapTapException("checkPayment failed, cause ${throwable.message}"))
                    }
                }
            }
        }

    /**
     * Sends the amount as a JSON number in the body, so 600 is posted as {"amount":600}.
     * checkPayment sends it as a query string instead.
     */
    fun submitPayment(amount: Int, callback: TapTapCallback<JsonElement>): Job =
        runAsync {
            val body = JSONObject()
            body.put("amount", amount)
            val bodyString = body.toString()
            val param = netApi.postJson(RequestPath.SUBMIT_PAYMENT)
            val jsonBody = if (bodyString != null) JSONObject(bodyString) else JSONObject()
            if (TapComplianceInternal.isTestEnvironment()) {
                param.addQuery("test_mode", "1")
            }
            param.addBody(jsonBody)
            // Logs the full request body before the token header is added.
            logInfo("TapComplianceApi post: body=$jsonBody")
            val tokenParam = param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )
            val call = TapHttpCall(
                tokenParam,
                TapHttpParser.SdkDefaultParser<JsonElement> { jsonObject: JsonObject? ->
                    var value: JsonElement? = null
                    if (jsonObject != null) {
                        try {
                            // The response object is returned as a generic JsonElement with no
                            // typed mapping.
                            value = TapJson.json.decodeFromJsonElement<JsonElement?>(jsonObject)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                        }
                    }
                    value
                },
                TapHttpRetry.SdkDefault(tokenParam.backoffHandler)
            )
            val result = call.enqueueResult()
            result.onSuccess {
                dispatchMain { callback.onSuccess(it) }
            }
            result.exceptionOrNull()?.let { throwable ->
                dispatchMain {
                    // Token expiry is handled the same way as in checkPayment, and the callback is
                    // skipped.
                    if (throwable.isTokenExpired()) {
                        // token expired
                        TapComplianceInternal.notifyMessageInternal(ComplianceMessage.TOKEN_EXPIRED)
                    } else {
                        callback.onFail(TapTapException("submitPayment failed, cause ${throwable.message}"))
                    }
                }
            }
        }
}
