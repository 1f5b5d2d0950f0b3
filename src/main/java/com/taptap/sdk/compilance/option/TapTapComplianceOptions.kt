/*
 * Holds compliance options as a serializable value whose toString renders them as JSON through the
 * shared TapJson instance.
 */
package com.taptap.sdk.compilance.option

import androidx.annotation.Keep

import com.taptap.sdk.core.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson

import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

/**
 * [showSwitchAccount] 是否展示TapTap切换账号按钮
 */
@Keep
@Serializable
class TapTapComplianceOptions(
        val showSwitchAccount: Boolean = false,
        val useAgeRange: Boolean = true
) : TapTapSdkBaseOptions {

    override fun toString(): String {
        val result = try {
            val json = TapJson.json
            // The serializer is looked up in the serializers module of that same shared instance.
            json.encodeToString(json.serializersModule.serializer<TapTapComplianceOptions>(), this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
        // Encoding failures are logged and then rethrown as IllegalStateException, so toString
        // never returns null or a partial string.
        return result ?: throw IllegalStateException("Required value was null.")
    }
}
