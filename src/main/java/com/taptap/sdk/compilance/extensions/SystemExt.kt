/*
 * Shared helpers for the compliance code: a random lowercase-alphanumeric string builder,
 * coroutine launchers on complianceScope and extensions on Dialog and Window. runAsync and
 * runOnMainWithDelay launch the block on IO or Main and return its Job without waiting, and
 * runOnMain is runOnMainWithDelay with zero delay. dispatchMain instead suspends its caller until
 * the block finishes on Main.
 */
package com.taptap.sdk.compilance.extensions

import android.app.Dialog
import android.view.View
import android.view.Window
import com.taptap.sdk.compilance.internal.complianceScope
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 随机生成指定长度的短字符串
 */
internal fun getRandomString(length: Int): String {
    // Each character is drawn uniformly from these 36 characters, so length 4 might give "a9k2"; a
    // length of zero or less leaves the range empty and returns "".
    val base = "abcdefghijklmnopqrstuvwxyz0123456789"
    val stringBuffer = StringBuffer()
    for (i in 0 until length) {
        val number = Random.nextInt(base.length)
        stringBuffer.append(base[number])
    }
    return stringBuffer.toString()
}

@OptIn(ExperimentalContracts::class)
internal inline fun runAsync(crossinline block: suspend () -> Unit): Job {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    // The coroutine belongs to complianceScope, so cancelling that scope cancels the block; the
    // caller gets the Job back at once and may cancel or join it.
    return complianceScope.launch(Dispatchers.IO) {
        block()
    }
}

@OptIn(ExperimentalContracts::class)
internal inline fun runOnMain(crossinline block: suspend () -> Unit): Job {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return runOnMainWithDelay(0, block)
}

@OptIn(ExperimentalContracts::class)
internal inline fun runOnMainWithDelay(delayMillis: Long = 0, crossinline block: suspend () -> Unit): Job {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return complianceScope.launch(Dispatchers.Main) {
        // A delay of zero returns immediately, so runOnMain still runs the block asynchronously
        // through the Main dispatcher rather than inline.
        delay(delayMillis)
        block()
    }
}

@OptIn(ExperimentalContracts::class)
internal suspend inline fun dispatchMain(crossinline block: suspend () -> Unit) {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    // The caller suspends here until the block completes on the main thread, then resumes in its
    // own context.
    withContext(Dispatchers.Main) {
        block()
    }
}

internal fun Dialog.fixHoloThemeIssue() {
    // getIdentifier returns 0 when the name is unknown, findViewById then yields null and the cast
    // throws; runCatching turns that into a printed stack trace instead of a crash.
    kotlin.runCatching {
        (findViewById(context.resources.getIdentifier("android:id/titleDivider", null, null)) as View).apply {
            val transparent = 0x00000000
            setBackgroundColor(transparent)
        }
    }.getOrElse {
        it.printStackTrace()
    }
}

internal fun Window.hideNavBar() {
    // Only the navigation bar is hidden at first; the fuller immersive flag set is applied only
    // after the listener fires on the first visibility change.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    // Re-apply immersive flags whenever the system UI visibility changes
    decorView.setOnSystemUiVisibilityChangeListener {
        // IMMERSIVE_STICKY lets a swipe reveal the bars only briefly before they hide again, and
        // the layout flags keep content laid out as if the bars were absent.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
