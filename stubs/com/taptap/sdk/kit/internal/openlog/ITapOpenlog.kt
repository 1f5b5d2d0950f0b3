// Stand-in for the TapTap kit's business-log sink interface (com.taptap.sdk.kit).
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(action: String, params: Map<String, String>)
}
