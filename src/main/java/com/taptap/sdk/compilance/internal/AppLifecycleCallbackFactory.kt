/*
 * Builds a new AppLifecycleCallback on every invocation.
 */
package com.taptap.sdk.compilance.internal

internal object AppLifecycleCallbackFactory : () -> AppLifecycleCallback {
    override fun invoke(): AppLifecycleCallback {
        return AppLifecycleCallback()
    }
}
