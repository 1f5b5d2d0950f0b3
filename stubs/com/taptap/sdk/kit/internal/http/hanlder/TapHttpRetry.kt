// Stand-in for the TapTap kit's retry policies (com.taptap.sdk.kit).
package com.taptap.sdk.kit.internal.http.hanlder

open class TapHttpRetry(val retries: Int, val delayMillis: Long) {
    /** One retry after a network failure; server answers are not retried. */
    class SdkDefault(backoffMillis: Long) : TapHttpRetry(1, backoffMillis)
}
