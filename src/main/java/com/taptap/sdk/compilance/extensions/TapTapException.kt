package com.taptap.sdk.compilance.extensions

/**
 * Extends Throwable, not Exception, so catch (e: Exception) misses it.
 */
open class TapTapException(message: String) : Throwable(message)
