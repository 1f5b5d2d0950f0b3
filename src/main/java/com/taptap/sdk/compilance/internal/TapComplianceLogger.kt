/*
 * Sends the compliance module's error, debug, warning and info messages to TapLogger, each under
 * the shared LOGGER_TAG tag.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.TapLogger

const val LOGGER_TAG = "TapComplianceLog"

internal fun logError(msg: String?, t: Throwable) {
    TapLogger.loge(LOGGER_TAG, msg, t)
}

internal fun logDebug(msg: String) {
    TapLogger.logd(LOGGER_TAG, msg)
}

internal fun logWarn(msg: String) {
    TapLogger.logw(LOGGER_TAG, msg)
}

internal fun logInfo(msg: String) {
    TapLogger.logi(LOGGER_TAG, msg)
}
