/*
 * Open Throwable subclass, not an Exception, carrying only a message.
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String) : Throwable(message)
