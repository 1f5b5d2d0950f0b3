// Stand-in for the TapTap kit's HTTP call (com.taptap.sdk.kit): sends the Param over HttpURLConnection
// and unwraps the envelope (see TapHttp.kt).
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.Param
import com.taptap.sdk.kit.internal.http.TapHttpError
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class TapHttpCall<T>(
    private val param: Param,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry
) {
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        var attempt = 0
        var result: Result<T>
        while (true) {
            result = try {
                execute()
            } catch (e: IOException) {
                if (attempt++ < retry.retries) {
                    delay(retry.delayMillis)
                    continue
                }
                Result.failure(TapHttpException.NetworkError(e))
            }
            break
        }
        result
    }

    private fun execute(): Result<T> {
        val query = param.queries.entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
        val path = if (param.path.startsWith("/")) param.path else "/" + param.path
        val url = URL(param.http.domain + path + if (query.isEmpty()) "" else "?$query")
        TapLogger.logd("TapHttp", "${param.method} $url")
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = param.http.connectTimeout
            conn.readTimeout = param.http.readTimeout
            conn.requestMethod = param.method
            param.headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            param.body?.let { body ->
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = conn.responseCode
            val text = (if (code >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes().decodeToString() }.orEmpty()
            val root = runCatching { TapJson.json.parseToJsonElement(text).jsonObject }.getOrNull()
                ?: return Result.failure(TapHttpException.ParseError("not an envelope: HTTP $code"))
            root["now"]?.jsonPrimitive?.longOrNull?.let { TapTime.sync(it) }
            val data = root["data"] as? JsonObject
            if (code >= 400 || root["success"]?.jsonPrimitive?.content != "true") {
                val error = data?.let { runCatching { TapJson.json.decodeFromJsonElement(TapHttpError.serializer(), it) }.getOrNull() }
                return Result.failure(TapHttpException.ServerError(code, error ?: TapHttpError(code)))
            }
            val value = parser.parse(data) ?: return Result.failure(TapHttpException.ParseError("no data for $path"))
            return Result.success(value)
        } finally {
            conn.disconnect()
        }
    }
}
