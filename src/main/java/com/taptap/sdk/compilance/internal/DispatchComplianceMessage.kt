package com.taptap.sdk.compilance.internal

/**
 * Calls every callback with the same code and extra, which may be null.
 */
internal suspend fun dispatchComplianceMessage(code: Int, extra: Map<String, Any?>? = null) {
    // iterate over a snapshot so callbacks may register or unregister while being notified
    TapComplianceInternal.complianceCallbacks.toTypedArray().forEach {
        it.onComplianceResult(code, extra)
    }
}
