// Stand-in for the TapTap openlog service (com.taptap.sdk.openlog), an analytics upload: here the
// duration extras are only logged.
package com.taptap.sdk.openlog.api

import com.taptap.sdk.kit.internal.TapLogger

interface OpenLogService {
    fun setExtraAppDurationParams(params: Map<String, String>)
}

internal class OpenLogServiceStandIn : OpenLogService {
    override fun setExtraAppDurationParams(params: Map<String, String>) {
        TapLogger.logi("TapOpenlog", "duration extras: $params")
    }
}
