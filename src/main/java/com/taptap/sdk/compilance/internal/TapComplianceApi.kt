/*
 * Sends the compliance service's HTTP requests and builds a MAC authorization header. get and post
 * start a request from the shared netApi client, add the caller's query parameters, a test_mode
 * flag in test environments and the current user's access token header, then wrap it in a
 * TapHttpCall whose parser decodes the JSON response into T with TapJson. The callback overloads
 * turn their arguments into these calls and send the Result to onSuccess or onFail.
 * getAuthorization signs a newline-joined string of timestamp, nonce, method, path, host and port
 * with HMAC-SHA1 through signMac. netApi is built once, so its domain is fixed by the region and
 * RND flag at first use.
 */
package com.taptap.sdk.compilance.internal

import android.util.Base64
import com.taptap.sdk.compilance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.Random
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.serialization.serializer
import org.json.JSONObject

internal object TapComplianceApi {

    suspend inline fun <reified T> get(
        path: String,
        queryMap: Map<String, String> = mutableMapOf(),
        headerMap: Map<String, String> = mutableMapOf()
    ): Result<T> {
        // Caller headers are added before the token header; with no current user the token header
        // is sent as an empty string.
        val call = netApi.get(path).also { param ->
            queryMap.forEach { (k, v) -> param.addQuery(k, v) }
            headerMap.forEach { (k, v) -> param.addHeader(k, v) }
            // test_mode=1 is added after the caller's query entries.
            if (TapComplianceInternal.isTestEnvironment()) param.addQuery("test_mode", "1")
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
                            // The serializer is for the nullable T?, so a JSON null element
                            // decodes to null instead of throwing.
                            result = json.decodeFromJsonElement(json.serializersModule.serializer<T?>(), jsonElement)
                        } catch (e: Exception) {
                            // Decode errors are only logged, so the parser hands back null rather
                            // than failing the call itself.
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
            // A null body sends an empty JSON object; a string that is not a JSON object makes
            // JSONObject throw here, before the request is sent.
            val jsonObject = if (body == null) JSONObject() else JSONObject(body)
            if (TapComplianceInternal.isTestEnvironment()) param.addQuery("test_mode", "1")
            param.addBody(jsonObject)
            // The whole request body is logged.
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
        // Result.onSuccess and onFailure each run only for their own case, so exactly one of the
        // two lambdas runs.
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
        // The serializer is looked up at runtime from the object's class, so params must be of a
        // serializable class; the request is sent with no extra query parameters.
        val body = json.encodeToString(json.serializersModule.serializer(params.javaClass), params)
        post<T>(path, body = body).onSuccess(onSuccess).onFailure(onFail)
    }
}

private const val HOST_CN = "compliance-cn.example"
private const val HOST_IO = "compliance-io.example"
private const val HOST_RND_CN = "compliance-rnd-cn.example"
private const val HOST_RND_IO = "compliance-rnd-io.example"

/**
 * Created on first access; every coroutine started in this scope runs on the single thread named
 * tap_compliance.
 */
internal val complianceScope by lazy {
    CoroutineScope(Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "tap_compliance")
    }.asCoroutineDispatcher())
}

/**
 * The getter is evaluated on each read, but netApi reads it only once, when it is first built.
 */
internal val host
    // Region type 1 selects the IO hosts
    get() = if (TapComplianceInternal.regionType == 1) {
        if (TapTapKit.isRND) HOST_RND_IO else HOST_IO
    } else {
        if (TapTapKit.isRND) HOST_RND_CN else HOST_CN
    }

internal val netApi by lazy {
    TapHttp.newBuilder("TapCompliance", "4.5.0")
        .enableAuthorization()
        .connectTimeout(10000)
        .writeTimeout(5000)
        .readTimeout(5000)
        // The setting compliance.server (a base URL) points the client at another server.
        .domain(System.getProperty("compliance.server") ?: host)
        .build()
}

internal fun getAuthorization(
    urlString: String,
    method: String,
    kid: String,
    macKey: String
): String? {
    try {
        val requestUrl = URL(urlString)
        val timeStamp = getTime()
        val nonce = getRandomString(5)
        val host = requestUrl.host
        val path = urlString.substring(urlString.lastIndexOf(host) + host.length)
        var port: String = if (urlString.startsWith("https")) "443" else "80"

        if (host.isEmpty() || path.isEmpty()) {
            throw IllegalArgumentException("Cannot parse url $urlString")
        }

        // The signed string must match the receiving server's layout field for field, ending with
        // two newlines.
        val normalizedRequestString = timeStamp +
                "\n" +
                nonce +
                "\n" +
                method +
                "\n" +
                path +
                "\n" +
                host +
                "\n" +
                port +
                "\n\n"
        val mac = signMac(normalizedRequestString, macKey)
        val params = arrayOf(
            "id" to kid,
            "ts" to timeStamp,
            "nonce" to nonce,
            "mac" to mac
        )
        // For example: MAC id="k1",ts="0000012345",nonce="ab3x9",mac="<base64>".
        return "MAC " + params.joinToString(",") { pair -> "${pair.first}=\"${pair.second}\"" }
    } catch (e: MalformedURLException) {
        // Only a malformed URL is caught, and it yields null.
        e.printStackTrace()
    }
    return null
}

/**
 * Each character is drawn independently from 26 lowercase letters and 10 digits; a length of 0
 * gives an empty string.
 */
internal fun getRandomString(length: Int): String {
    val str = "abcdefghijklmnopqrstuvwxyz0123456789"
    val random = Random()
    val sb = StringBuilder()
    for (i in 0 until length) {
        val number = random.nextInt(str.length)
        sb.append(str[number])
    }
    return sb.toString()
}

private fun getTime(): String {
    val recentTs = TapTime.currentTimeInMillis / 1000
    // Seconds are zero-padded to at least ten digits, so 12345 becomes 0000012345.
    return String.format(Locale.US, "%010d", recentTs)
}

private fun signMac(signatureBaseString: String, key: String): String {
    logInfo("[mac token]: signature=$signatureBaseString")
    return try {
        // Key and message bytes use Kotlin's default UTF-8 encoding, and the digest is
        // Base64-encoded without line breaks.
        val secret = SecretKeySpec(key.toByteArray(), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(secret)
        String(Base64.encode(mac.doFinal(signatureBaseString.toByteArray()), Base64.NO_WRAP))
    } catch (e: NoSuchAlgorithmException) {
        // A missing algorithm or a rejected key becomes an unchecked IllegalStateException, which
        // getAuthorization does not catch.
        throw IllegalStateException(e)
    } catch (e: InvalidKeyException) {
        throw IllegalStateException(e)
    } catch (e: UnsupportedEncodingException) {
        throw RuntimeException(e)
    }
}
