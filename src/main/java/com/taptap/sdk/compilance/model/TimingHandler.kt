/*
 * Runs compliance timers on the given Looper by passing each message's what code to
 * TimingCallback. Codes 0 and 1 reschedule themselves, the others fire once, and unknown codes are
 * ignored.
 */
package com.taptap.sdk.compilance.model

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.taptap.sdk.compilance.TimingCallback
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class TimingHandler(
  looper: Looper,
  @JvmField internal val timingInterval: Int,
  private val callback: TimingCallback
) : Handler(looper) {

  override fun handleMessage(msg: Message) {
    kotlin.runCatching {
      when (msg.what) {
        // count time
        0 -> {
          callback.countTime(object : TapTapCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
              // The copy keeps what 0, so with timingInterval 60 this repeats every 60000 ms until
              // countTime fails. A failure posts nothing and stops the loop.
              val message = Message.obtain(msg)
              message.arg1 = 1
              sendMessageDelayed(message, timingInterval * 1000L)
            }

            override fun onFail(exception: TapTapException) {
            }
          })
        }
        // count down
        1 -> if (!callback.countDown()) {
          sendMessageDelayed(Message.obtain(msg), 1000L)
        }
        // child time run out
        3 -> callback.childTimeRunOut()
        // unbind
        5 -> callback.unbind()
        // server sync error
        6 -> callback.syncServerError()
      }
    }.onFailure { it.printStackTrace() }
  }
}
