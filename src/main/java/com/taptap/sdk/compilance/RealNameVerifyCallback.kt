/*
 * Receives a real-name verification result, or a notice that verification closed.
 */
package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.bean.IdentityVerifyState

internal interface RealNameVerifyCallback {
        fun onRealNameResult(result: IdentityVerifyState)
        fun onCloseRealName()
    }
