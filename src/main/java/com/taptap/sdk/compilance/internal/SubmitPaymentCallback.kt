package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.serialization.json.JsonElement

/**
 * Passes the payment-submit result on to the caller's callback, if any.
 */
internal class SubmitPaymentCallback(
    private val callback: TapTapCallback<JsonElement>?
) : TapTapCallback<JsonElement> {
    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
    }

    override fun onSuccess(result: JsonElement) {
        callback?.onSuccess(result)
    }
}
