package com.taptap.sdk.compilance.internal

import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.serializer
import org.json.JSONObject

/**
 * Every request goes through the shared netApi client and gets the same test-mode and token
 * handling.
 */
internal object TapComplianceApi {

    /**
     * Must be inline so T stays reified and its serializer is looked up at each call site.
     */
    suspend inline fun <reified T> get(
        path: String,
        queryMap: Map<String, String> = mutableMapOf(),
        headerMap: Map<String, String> = mutableMapOf()
    ): Result<T> {
        val call = netApi.get(path).also { param ->
            queryMap.forEach { (k, v) -> param.addQuery(k, v) }
            headerMap.forEach { (k, v) -> param.addHeader(k, v) }
            // Added after the caller's queries, so test_mode is present whenever the test
            // environment is on.
            if (TapComplianceInternal.isTestEnvironment()) param.addQuery("test_mode", "1")
            // With no current user the token header is still sent, as an empty string.
            param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )
        }.let { param ->
            TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser { jsonElement ->
                    var result: T? = null
                    // A missing body or a decode failure makes the parser return null instead of
                    // throwing; the failure is only logged.
                    if (jsonElement != null) {
                        try {
                            val json = TapJson.json
                            // The nullable serializer lets a JSON null decode to null rather than
                            // fail.
                            result = json.decodeFromJsonElement(json.serializersModule.serializer<T?>(), jsonElement)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                        }
                    }
                    result
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            )
        }
        return call.enqueueResult()
    }

    suspend inline fun <reified T> post(
        path: String,
        queryMap: Map<String, String> = mutableMapOf(),
        body: String? = null,
    ): Result<T> {
        val call = netApi.postJson(path).also { param ->
            queryMap.forEach { (k, v) -> param.addQuery(k, v) }
            // A null body is sent as an empty object; a body that is not valid JSON throws here,
            // before any request is made.
            val jsonObject = if (body == null) JSONObject() else JSONObject(body)
            if (TapComplianceInternal.isTestEnvironment()) param.addQuery("test_mode", "1")
            param.addBody(jsonObject)
            // The full request body is logged.
            logInfo("TapComplianceApi post: body=$jsonObject")
            param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )
        }.let { param ->
            TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser { jsonElement ->
                    var result: T? = null
                    if (jsonElement != null) {
                        try {
                            val json = TapJson.json
                            result = json.decodeFromJsonElement(json.serializersModule.serializer<T?>(), jsonElement)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                        }
                    }
                    result
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            )
        }
        return call.enqueueResult()
    }

    /**
     * The callback form of get: the lambdas are inlined, so they may call suspend functions such
     * as dispatchMain.
     */
    suspend inline fun <reified T> get(
        path: String,
        queryMap: Map<String, String> = mutableMapOf(),
        headers: Map<String, String> = mutableMapOf(),
        onSuccess: (T) -> Unit,
        onFail: (Throwable) -> Unit
    ) {
        get<T>(path, queryMap, headers).onSuccess(onSuccess).onFailure(onFail)
    }

    /**
     * The callback form of post; params is a @Serializable object sent as the JSON body.
     */
    suspend inline fun <reified T> post(
        path: String,
        params: Any,
        onSuccess: (T) -> Unit,
        onFail: (Throwable) -> Unit
    ) {
        val json = TapJson.json
        val body = json.encodeToString(json.serializersModule.serializer(params.javaClass), params)
        post<T>(path, body = body).onSuccess(onSuccess).onFailure(onFail)
    }
}
