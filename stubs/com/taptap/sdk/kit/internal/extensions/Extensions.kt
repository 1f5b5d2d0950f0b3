// Stand-in for the TapTap kit's extension functions (com.taptap.sdk.kit).
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Resources
import android.view.View
import com.taptap.sdk.kit.internal.http.TapHttpException
import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString().replace("-", "")

private fun Throwable.serverError(): TapHttpException.ServerError? =
    generateSequence(this) { it.cause }.firstOrNull { it is TapHttpException.ServerError } as TapHttpException.ServerError?

/** The server refused the anti-addiction token: HTTP 401 or error "token_expired". */
fun Throwable.isTokenExpired(): Boolean =
    serverError()?.let { it.httpCode == 401 || it.error.error == "token_expired" } ?: false

/** The server failed on its side (HTTP 5xx). */
fun Throwable.isServerError(): Boolean = (serverError()?.httpCode ?: 0) >= 500

fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun visible(view: View?) {
    view?.visibility = View.VISIBLE
}

fun gone(view: View?) {
    view?.visibility = View.GONE
}
