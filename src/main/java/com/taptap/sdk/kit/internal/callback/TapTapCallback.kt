package com.taptap.sdk.kit.internal.callback

import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * TapTap-SDK 各模块的回调接口
 */
interface TapTapCallback<in RESULT> {

    /**
     * 回调成功
     */
    fun onSuccess(result: RESULT)

    /**
     * 回调失败
     */
    fun onFail(exception: TapTapException)

    /**
     * 回调取消
     */
    fun onCancel() {
    }
}
