// Stand-in for the TapTap kit's HTTP client (com.taptap.sdk.kit), on HttpURLConnection. Envelope:
// success {"success":true,"data":{...},"now":<epoch s>}; failure HTTP 4xx/5xx with
// {"success":false,"data":{"code":n,"error":"<code>","msg":"..."}}. A domain without a scheme is https.
package com.taptap.sdk.kit.internal.http

import kotlinx.serialization.Serializable
import org.json.JSONObject

class TapHttp private constructor(val domain: String, val connectTimeout: Int, val readTimeout: Int) {

    fun get(path: String) = Param(this, "GET", path)

    fun postJson(path: String) = Param(this, "POST", path)

    class Builder internal constructor(private val sdk: String, private val version: String) {
        private var domain = ""
        private var connectTimeout = 10000
        private var readTimeout = 10000

        /** The kit signs requests with the SDK's client key; no key exists here, so nothing is added. */
        fun enableAuthorization() = this
        fun connectTimeout(ms: Int) = apply { connectTimeout = ms }
        fun readTimeout(ms: Int) = apply { readTimeout = ms }
        fun writeTimeout(ms: Int) = this
        fun domain(domain: String) = apply { this.domain = domain }
        fun build() = TapHttp(if (domain.contains("://")) domain else "https://$domain", connectTimeout, readTimeout)
    }

    companion object {
        fun newBuilder(sdk: String, version: String) = Builder(sdk, version)
    }
}

class Param internal constructor(val http: TapHttp, val method: String, val path: String) {
    val queries = LinkedHashMap<String, String>()
    val headers = LinkedHashMap<String, String>()
    var body: JSONObject? = null

    /** Milliseconds to wait before the one retry after a network failure. */
    val backoffHandler: Long = 500

    fun addQuery(key: String, value: String) = apply { queries[key] = value }
    fun addHeader(key: String, value: String) = apply { headers[key] = value }
    fun addBody(json: JSONObject) = apply { body = json }
}

/** Server time, corrected by the "now" of each answer. */
object TapTime {
    @Volatile
    private var offset = 0L

    val currentTimeInMillis: Long
        get() = System.currentTimeMillis() + offset

    internal fun sync(serverSeconds: Long) {
        offset = serverSeconds * 1000 - System.currentTimeMillis()
    }
}

@Serializable
data class TapHttpError(val code: Int = 0, val error: String = "", val msg: String = "")

sealed class TapHttpException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    class ServerError(val httpCode: Int, val error: TapHttpError) :
        TapHttpException("server error $httpCode ${error.error}: ${error.msg}")

    class NetworkError(cause: Throwable) : TapHttpException("network error: ${cause.message}", cause)

    class ParseError(message: String) : TapHttpException(message)
}
