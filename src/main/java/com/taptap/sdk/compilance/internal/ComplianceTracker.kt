/*
 * Reports compliance lifecycle events (init, start, success, cancel, fail) as business logs
 * through an openlog obtained lazily from the injected CoreService. Each track method builds a
 * string map, normally func_name plus session_id, merges caller params and encodes the map into
 * one JSON string. That string is sent under a single "args" key through reportBizLog. If encoding
 * throws, the error is logged and the text "json convert error" is sent instead.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.CoreService
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

private const val ACTION_INIT = "init"

private const val ACTION_CANCEL = "cancel"

private const val ACTION_FAIL = "fail"

private const val ACTION_SUCCESS = "success"

private const val ACTION_START = "start"

internal object ComplianceTracker : KoinComponent {
    /**
     * Resolved from Koin on first access, so the Koin container must be started before any track
     * call.
     */
    private val coreService by inject<CoreService>()

    /**
     * Obtained once on the first report; a null result is kept too, and then every report only
     * writes the local log line.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        coreService.obtainOpenlog("TapCompliance", "4.5.0")
    }

    /**
     * The local info log is written even when no openlog is available.
     */
    private fun reportBizLog(action: String, paramMap: Map<String, String> = mapOf()) {
        logInfo("reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(action, paramMap)
    }

    /**
     * 上报TapTap SDK任务开始
     * {"func_name":"login","session_id":"abcdefg"}
     */
    internal fun trackStart(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = mapOf(),
    ) {
        val eventParams = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        // Caller params are merged after the base keys, so a params entry named "session_id" or
        // "func_name" overwrites the passed value; e.g. params {"session_id":"x"} replaces
        // sessionId with "x".
        eventParams.putAll(params)
        val argsMessage = try {
            // The explicit type argument selects the serializer for a map of strings to strings.
            TapJson.json.encodeToString<Map<String, String>>(eventParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            action = ACTION_START,
            paramMap = mapOf(
                "args" to (argsMessage ?: "json convert error"),
            ),
        )
    }

    /**
     * 上报成功
     * {"func_name":"login","session_id":"abcdefg","open_id":"xyz"}
     */
    internal fun trackSuccess(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = mapOf(),
    ) {
        val eventParams = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        eventParams.putAll(params)
        val argsMessage = try {
            TapJson.json.encodeToString<Map<String, String>>(eventParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        // Same payload shape as trackStart; only the action differs.
        reportBizLog(
            action = ACTION_SUCCESS,
            paramMap = mapOf(
                "args" to (argsMessage ?: "json convert error"),
            ),
        )
    }

    /**
     * 上报取消
     * {"func_name":"login","session_id":"abcdefg","open_id":"xyz"}
     */
    internal fun trackCancel(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = mapOf(),
    ) {
        val eventParams = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        eventParams.putAll(params)
        val argsMessage = try {
            TapJson.json.encodeToString<Map<String, String>>(eventParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        // Same payload shape as trackStart; only the action differs.
        reportBizLog(
            action = ACTION_CANCEL,
            paramMap = mapOf(
                "args" to (argsMessage ?: "json convert error"),
            ),
        )
    }

    /**
     * 上报失败
     * {"func_name":"login","session_id":"abcdefg","error_code":"10003","error_msg":"xxx"}
     */
    internal fun trackFail(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = mapOf(),
        errorCode: Int? = null,
        errorMessage: String? = null,
    ) {
        val eventParams = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        eventParams.putAll(params)

        // Error fields are written after params, so they override params keys of the same name;
        // errorCode 10003 becomes "10003". A null argument leaves any params value in place.
        if (errorCode != null) {
            eventParams["error_code"] = errorCode.toString()
        }
        if (errorMessage != null) {
            eventParams["error_msg"] = errorMessage
        }
        val argsMessage = try {
            TapJson.json.encodeToString<Map<String, String>>(eventParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            action = ACTION_FAIL,
            paramMap = mapOf(
                "args" to (argsMessage ?: "json convert error"),
            ),
        )
    }

    internal fun trackInit() {
        // Init carries no session id and no caller params, only the fixed func_name.
        val eventParams = mutableMapOf(
            "func_name" to "init",
        )
        val argsMessage = try {
            TapJson.json.encodeToString<Map<String, String>>(eventParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            action = ACTION_INIT,
            paramMap = mapOf(
                "args" to (argsMessage ?: "json convert error"),
            ),
        )
    }
}
