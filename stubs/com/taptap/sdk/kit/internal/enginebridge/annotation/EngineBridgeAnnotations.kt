// Stand-in for the TapTap kit's engine-bridge annotations (com.taptap.sdk.kit): the names an engine
// calls a service, its methods and their parameters by.
package com.taptap.sdk.kit.internal.enginebridge.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeService(val value: String)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeMethod(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeParams(val value: String)
