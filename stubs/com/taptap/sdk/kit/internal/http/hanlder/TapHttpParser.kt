// Stand-in for the TapTap kit's response parsers (com.taptap.sdk.kit; package name as its callers spell it).
package com.taptap.sdk.kit.internal.http.hanlder

import kotlinx.serialization.json.JsonObject

abstract class TapHttpParser<T> {
    abstract fun parse(data: JsonObject?): T?

    /** Hands the envelope's "data" object to the block. */
    class SdkDefaultParser<T>(private val block: (JsonObject?) -> T?) : TapHttpParser<T>() {
        override fun parse(data: JsonObject?): T? = block(data)
    }
}
