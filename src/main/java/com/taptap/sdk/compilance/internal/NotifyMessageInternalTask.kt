package com.taptap.sdk.compilance.internal

/**
 * Posted after every message, so the lifecycle callback is registered once play is allowed.
 */
internal class NotifyMessageInternalTask : suspend () -> Unit {
    override suspend fun invoke() {
        registerAppLifecycleCallbackIfPlayable()
    }
}
