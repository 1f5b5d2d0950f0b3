package com.taptap.sdk.compilance

/**
 * A single callback for all compliance events: code selects the event, and extra may be null.
 */
interface TapTapComplianceCallback {


    /**
     * 合规系统回调
     * @param code 回调逻辑处理码，标识当前触发的事件类型
     * @param extra 附加信息，键值对形式
     */
    fun onComplianceResult(code: Int, extra: Map<String, Any?>? = null)
}
