/*
 * Contract for the minor play-time countdown: counting with an optional Boolean callback, plus
 * run-out, sync-error, per-tick and unbind handlers.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.kit.internal.callback.TapTapCallback

internal interface TimingCallback {
        /**
         * 未成年倒计时功能
         */
        fun countTime(countingCallback: TapTapCallback<Boolean>? = null)

        /**
         * 倒计时完成
         */
        fun childTimeRunOut()

        /**
         * 同步服务器出错
         */
        fun syncServerError()

        /**
         * 倒计时
         */
        fun countDown(): Boolean


        fun unbind()
    }
