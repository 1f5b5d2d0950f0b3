package com.taptap.sdk.compilance.internal

/**
 * Posted to the main thread to hand one message to every registered callback.
 */
internal class DispatchComplianceMessageTask(
    private val code: Int,
    private val extra: Map<String, Any>?
) : suspend () -> Unit {
    override suspend fun invoke() {
        dispatchComplianceMessage(code, extra)
    }
}
