/*
 * Wraps the compliance identity endpoints: fetching the real-name state with a TapTap login token,
 * uploading a name and ID number, fetching the state remotely, sending heartbeats, and exchanging
 * a cached legacy token. Each public method does its work inside runAsync and issues one request
 * through TapComplianceApi get or post. Request outcomes are forwarded to the caller's
 * TapTapCallback, through dispatchMain everywhere except checkPlay. The only state kept between
 * calls is the retry counter used by getTokenWithTapToken.
 */
package com.taptap.sdk.compilance.api

import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.request.HeartbeatRequestParams
import com.taptap.sdk.compilance.bean.request.IdentityVerifyRequestParams
import com.taptap.sdk.compilance.bean.request.UpgradeTokenRequestParams
import com.taptap.sdk.compilance.constants.ComplianceMessage
import com.taptap.sdk.compilance.constants.RequestPath
import com.taptap.sdk.compilance.extensions.dispatchMain
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.LOGGER_TAG
import com.taptap.sdk.compilance.internal.TapComplianceApi
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.internal.getAuthorization
import com.taptap.sdk.compilance.internal.host
import com.taptap.sdk.compilance.model.PlayLogModel
import com.taptap.sdk.compilance.model.TapLoginModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.login.AccessToken

internal object IdentityVerifyApi {

    /**
     * Shared by every getTokenWithTapToken call on this object. Starting at 1 allows one retry
     * after an invalid_time error, and it returns to 1 whenever a failure is handed to the caller.
     */
    @Volatile
    private var tapAuthRequestRetryCount: Int = 1

    /**
     * 使用 TapTap 登录 token 向服务端拉取最新实名信息
     */
    fun getTokenWithTapToken(
        tapToken: AccessToken?,
        callback: TapTapCallback<IdentityVerifyState>,
    ) {
        runAsync {
            // This local failure is reported on the runAsync thread, not through dispatchMain, and
            // no request is sent.
            if (!TapLoginModel.checkAccessTokenLocally(tapToken)) {
                callback.onFail(TapTapException("no valid access token found"))
                return@runAsync
            }

            val method = "GET"
            // The full URL, including the query, is used to compute the signature; the request
            // sends the same path and query.
            val url = "https://$host${RequestPath.GET_TAP_TOKEN}?client_id=${TapComplianceInternal.clientId}"
            // Without a passed token the current account's token signs the request. If
            // getAuthorization returns null, the request goes out without an Authorization header.
            val headers: MutableMap<String, String> = (tapToken ?: TapLoginModel.currentAccessToken())?.let { token ->
                getAuthorization(url, method, token.kid, token.macKey)?.let {
                    // A non-null signature becomes the only header, so the request carries nothing
                    // else unless TapComplianceApi adds it.
                    mutableMapOf("Authorization" to it)
                }
            } ?: mutableMapOf()

            // The path and the client_id query must match the URL signed above, or the signature
            // would cover a different request than the one sent.
            TapComplianceApi.get<IdentityVerifyState>(
                path = RequestPath.GET_TAP_TOKEN,
                queryMap = mapOf("client_id" to TapComplianceInternal.clientId),
                headers = headers,
                onSuccess = {
                    dispatchMain {
                        callback.onSuccess(it)
                    }
                },
                onFail = { e ->
                    if (e is TapHttpException.ServerError) {
                        // 签名时间无效时有限次重试
                        if (e.error.error == "invalid_time" && tapAuthRequestRetryCount > 0) {
                            // Trace with the counter at 1: the first invalid_time makes it 0 and
                            // retries. A second invalid_time fails the check, resets the counter
                            // to 1 and reports the error.
                            tapAuthRequestRetryCount--
                            // 重试
                            getTokenWithTapToken(tapToken, callback)
                            // Returning here skips both the counter reset and the failure
                            // callback, so the caller hears only the retry's outcome.
                            return@get
                        }
                    }
                    tapAuthRequestRetryCount = 1

                    dispatchMain {
                        // A null exception message becomes an empty message.
                        callback.onFail(TapTapException(e.message ?: ""))
                    }
                }
            )
        }
    }

    /**
     * 向服务端上传实名验证信息
     * @param name 姓名
     * @param idCard 身份证号
     */
    fun requestIdentityVerifyInfoManually(
        name: String,
        idCard: String,
        callback: TapTapCallback<IdentityVerifyState>? = null,
    ) = runAsync {
        // The callback is optional, so a caller may upload without observing the result, and both
        // outcomes go through safe calls.
        TapComplianceApi.post<IdentityVerifyState>(
            path = RequestPath.IDENTITY_VERIFY_MANUAL,
            params = IdentityVerifyRequestParams(
                name = name,
                idCard = idCard
            ),
            onSuccess = {
                dispatchMain {
                    callback?.onSuccess(it)
                }
            },
            onFail = { e ->
                dispatchMain {
                    callback?.onFail(TapTapException("requestIdentityVerifyInfo, cause=${e.message}"))
                }
            }
        )
    }

    /**
     * 远程请求实名验证信息
     * @param callback 结果回调
     */
    fun requestIdentityVerifyInfoRemotely(callback: TapTapCallback<IdentityVerifyState>) =
        runAsync {
            // This request sends no explicit headers or query, unlike getTokenWithTapToken.
            TapComplianceApi.get<IdentityVerifyState>(
                path = RequestPath.IDENTITY_VERIFY,
                onSuccess = {
                    dispatchMain {
                        callback.onSuccess(it)
                    }
                },
                onFail = { e ->
                    dispatchMain {
                        callback.onFail(TapTapException("verify remotely failed, cause=${e.message}"))
                    }
                }
            )
        }

    /**
     * 向服务端上传心跳请求
     * @param callback 结果回调
     */
    fun checkPlay(callback: TapTapCallback<CheckPlayResult>) = runAsync {
        // The sessionId is read when the request is built, so the heartbeat reports the session
        // current at that moment.
        TapComplianceApi.post<CheckPlayResult>(
            path = RequestPath.HEARTBEAT,
            params = HeartbeatRequestParams(sessionId = PlayLogModel.sessionId),
            onSuccess = {
                callback.onSuccess(it)
            },
            onFail = { e ->
                if (e.isTokenExpired()) {
                    // On token expiry the callback is never invoked. The expiry is broadcast as a
                    // compliance message instead, so callers must not wait for a reply in that
                    // case.
                    TapComplianceInternal.notifyMessageInternal(ComplianceMessage.TOKEN_EXPIRED)
                } else {
                    // Unlike the other methods, checkPlay does not use dispatchMain, so this
                    // callback and onSuccess run on the thread where TapComplianceApi delivers
                    // them.
                    callback.onFail(
                        TapTapException("checkPlay failed, cause=${e.message}")
                    )
                }
            }
        )
    }

    /**
     * 使用缓存的旧版 token 向服务端换取新的实名 token
     */
    fun upgradeToken(callback: TapTapCallback<IdentityVerifyState>) = runAsync {
        TapComplianceSettings.getCachedLegacyAccessToken().let {
            // The cached pair is rejected when its first value is empty or its second value is
            // negative.
            if (it.first.isEmpty() || it.second < 0) {
                callback.onFail(TapTapException("legacy token invalid"))
                // This leaves only the let block, which ends the runAsync body, so no request is
                // sent and the failure is reported off the main thread.
                return@let
            }

            TapLogger.logi(LOGGER_TAG, "has cached v1 token")

            TapComplianceApi.post<IdentityVerifyState>(
                path = RequestPath.UPGRADE_TOKEN,
                params = UpgradeTokenRequestParams(
                    v1Token = it.first
                ),
                onSuccess = { s ->
                    dispatchMain {
                        callback.onSuccess(s)
                    }
                },
                onFail = { e ->
                    dispatchMain {
                        callback.onFail(TapTapException("upgrade token failed, cause=${e.message}"))
                    }
                    TapComplianceSettings.clearLegacyCachedToken(TapComplianceInternal.userId)
                }
            )
        }
    }
}
