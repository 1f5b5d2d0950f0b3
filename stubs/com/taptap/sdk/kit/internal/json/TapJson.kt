// Stand-in for the TapTap kit's shared JSON setup (com.taptap.sdk.kit).
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
