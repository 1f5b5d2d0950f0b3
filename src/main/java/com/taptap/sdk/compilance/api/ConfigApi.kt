/*
 * Fetches two configurations over HTTP, the global real-name configuration and the per-user
 * anti-addiction configuration, and hands each result to a callback through dispatchMain. Both
 * functions follow the same path: build a GET request with query parameters, an optional test flag
 * and the current user's anti-addiction token, then decode the JSON body with TapJson and store
 * the result in TapComplianceSettings or UserModel. When a request fails, a cached copy is used
 * only if the error is a server error. Otherwise the callback receives a TapTapException.
 */
package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.bean.RealNameConfig
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.constants.RequestPath
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.compilance.internal.netApi
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isServerError
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * Holds no state of its own. The state it reads and writes lives in TapComplianceSettings and
 * UserModel.
 */
internal object ConfigApi {

    /**
     * Returns the coroutine Job from runAsync, so a caller can cancel the fetch. The result always
     * reaches the callback through dispatchMain.
     */
    fun fetchRealNameConfig(callback: TapTapCallback<RealNameConfig>): Job =
        runAsync {
            val queries = mutableMapOf<String, String>()
            val headers = mutableMapOf<String, String>()
            val param = netApi.get(RequestPath.GET_REAL_NAME_GLOBAL_CONFIG)
            for ((key, value) in queries) {
                param.addQuery(key, value)
            }
            for ((key, value) in headers) {
                param.addHeader(key, value)
            }
            // The test_mode=1 query is added only in the test environment, after any queries from
            // the map.
            if (TapComplianceInternal.isTestEnvironment()) {
                param.addQuery("test_mode", "1")
            }
            // The token header is added whether or not a user is logged in.
            val httpParam = param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )
            TapHttpCall(
                httpParam,
                TapHttpParser.SdkDefaultParser<RealNameConfig> { jsonObject: JsonObject? ->
                    var result: RealNameConfig? = null
                    // A missing body and a body that fails to decode both leave the result null. A
                    // decode exception is logged and not rethrown.
                    if (jsonObject != null) {
                        try {
                            val json = TapJson.json
                            result = json.decodeFromJsonElement(
                                json.serializersModule.serializer(typeOf<RealNameConfig?>()),
                                jsonObject
                            ) as RealNameConfig?
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                        }
                    }
                    result
                },
                TapHttpRetry.SdkDefault(httpParam.backoffHandler)
            )
                .enqueueResult()
                .onSuccess { config ->
                    dispatchMain { callback.onSuccess(config) }
                    // Both the persisted cache and the in-memory realNameConfig are refreshed. The
                    // persisted copy is what the failure branch of a later call falls back to.
                    TapComplianceSettings.cacheRealNameConfig(config)
                    TapComplianceSettings.realNameConfig = config
                }.onFailure { error ->
                    val cache = TapComplianceSettings.getCachedRealNameConfig()
                    dispatchMain {
                        // For example, a server error with a cached config reports success with
                        // that cache and also restores it as realNameConfig. A server error with
                        // no cache, or any other kind of error, goes to onFail with the error
                        // message.
                        if (cache != null && error.isServerError()) {
                            TapComplianceSettings.realNameConfig = cache
                            callback.onSuccess(cache)
                        } else {
                            callback.onFail(TapTapException(error.message.toString()))
                        }
                    }
                }
        }

    fun fetchUserAntiConfig(callback: TapTapCallback<UserAntiConfig>): Job =
        runAsync {
            logInfo("fetchUserAntiConfig")
            // platform=android is the only fixed query for this request.
            val queries = mutableMapOf("platform" to "android")
            val headers = mutableMapOf<String, String>()
            val param = netApi.get(RequestPath.GET_USER_ANTI_CONFIG)
            for ((key, value) in queries) {
                param.addQuery(key, value)
            }
            for ((key, value) in headers) {
                param.addHeader(key, value)
            }
            if (TapComplianceInternal.isTestEnvironment()) {
                param.addQuery("test_mode", "1")
            }
            val httpParam = param.addHeader(
                "X-TAP-Anti-Addiction-Token",
                UserModel.currentUser?.accessToken ?: ""
            )
            TapHttpCall(
                httpParam,
                TapHttpParser.SdkDefaultParser<UserAntiConfig> { jsonObject: JsonObject? ->
                    var result: UserAntiConfig? = null
                    if (jsonObject != null) {
                        try {
                            val json = TapJson.json
                            result = json.decodeFromJsonElement(
                                json.serializersModule.serializer(typeOf<UserAntiConfig?>()),
                                jsonObject
                            ) as UserAntiConfig?
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                        }
                    }
                    result
                },
                TapHttpRetry.SdkDefault(httpParam.backoffHandler)
            )
                .enqueueResult()
                .onSuccess {
                    // The result is cached and applied to UserModel before the callback is
                    // dispatched.
                    TapComplianceSettings.cacheUserAntiConfig(it)
                    UserModel.updateUserAntiConfig(it)
                    dispatchMain { callback.onSuccess(it) }
                }.onFailure { error ->
                    dispatchMain {
                        // Here the cache is read inside the dispatched block. A fallback to it
                        // does not update UserModel.
                        val cache = TapComplianceSettings.getCachedUserAntiConfig()
                        // On token expiry the callback gets neither onSuccess nor onFail, even
                        // when a cache exists. The expiry is reported only through
                        // notifyMessageInternal with TOKEN_EXPIRED.
                        if (error.isTokenExpired()) {
                            // 9001: login token expired
                            TapComplianceInternal.notifyMessageInternal(ComplianceMessage.TOKEN_EXPIRED)
                        } else if (error.isServerError() && cache != null) {
                            callback.onSuccess(cache)
                        } else {
                            // Unlike the real-name path, the whole error object is embedded in the
                            // message, not only its message text.
                            callback.onFail(TapTapException("fetch user anti config error, detail=$error"))
                        }
                    }
                }
        }

}
