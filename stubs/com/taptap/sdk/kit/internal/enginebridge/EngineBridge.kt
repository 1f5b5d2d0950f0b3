// Stand-in for the TapTap kit's engine bridge (com.taptap.sdk.kit): the engine sends
// {"service":"<name>","method":"<name>","args":{"<param>":value}}; the call goes to the registered
// service whose interface carries those annotation names. Activity and callback parameters are
// filled from the call, the others from args by their @EngineBridgeParams name.
package com.taptap.sdk.kit.internal.enginebridge

import android.app.Activity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeMethod
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeParams
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeService
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

interface EngineBridgeCallback {
    fun onResult(result: String)
}

interface IEngineBridgeService

object TapEngineBridge {
    private val services = ConcurrentHashMap<String, IEngineBridgeService>()

    fun registerService(service: IEngineBridgeService) {
        service.javaClass.interfaces.forEach { api ->
            api.getAnnotation(EngineBridgeService::class.java)?.let { services[it.value] = service }
        }
    }

    /** Returns false when no service or method answers to the names in the command. */
    fun execute(activity: Activity?, command: String, callback: EngineBridgeCallback?): Boolean {
        val json = JSONObject(command)
        val service = services[json.optString("service")] ?: return false
        val args = json.optJSONObject("args") ?: JSONObject()
        val method = service.javaClass.interfaces.flatMap { it.methods.toList() }
            .firstOrNull { it.getAnnotation(EngineBridgeMethod::class.java)?.value == json.optString("method") }
            ?: return false
        val values = method.parameterTypes.mapIndexed { i, type ->
            val name = method.parameterAnnotations[i].filterIsInstance<EngineBridgeParams>().firstOrNull()?.value
            when {
                Activity::class.java.isAssignableFrom(type) -> activity
                type == EngineBridgeCallback::class.java -> callback
                type == Int::class.javaPrimitiveType -> args.optInt(name)
                type == Long::class.javaPrimitiveType -> args.optLong(name)
                type == Boolean::class.javaPrimitiveType -> args.optBoolean(name)
                type == Double::class.javaPrimitiveType -> args.optDouble(name)
                else -> args.optString(name)
            }
        }
        TapLogger.logi("TapEngineBridge", "call ${method.name} $args")
        method.invoke(service, *values.toTypedArray())
        return true
    }
}
