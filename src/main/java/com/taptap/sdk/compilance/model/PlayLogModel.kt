/*
 * Decides whether the current user may keep playing and how much time is left, using either local
 * time-range rules or the server's check-play call. checkUserState picks the path.
 * uploadPlayLogSync falls back to checkPlayableLocally under the time-range policy. Each path
 * writes the remaining time back to UserModel.currentUser before reporting. In every Triple, first
 * is true for non-adults, and third is true only for a locally computed result.
 */
package com.taptap.sdk.compilance.model

import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.CheckPlayResult
import com.taptap.sdk.compilance.extensions.runAsync
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapTime
import java.util.Date

internal object PlayLogModel {

  var sessionId = ""

  /**
   * Adults get 9999. A minor gets the value of getTimeToNightStrict on holidays and 0 on any other
   * day, so a minor outside a holiday gets the reject text. Missing time-range strings are passed
   * on as empty strings.
   */
  fun checkPlayableLocally(): Triple<Boolean, CheckPlayResult, Boolean> {
    var remainTime = 0
    val local = UserModel.currentUserAntiConfig?.local

    val isAdult = UserModel.currentUser?.isAdult == true
    if (isAdult) {
      remainTime = 9999
    } else {
      // * 睡眠时间
      val currentTime = Date()
      val isHoliday = TapComplianceSettings.isHoliday(currentTime.time)
      if (isHoliday) {
        remainTime = TapComplianceSettings.getTimeToNightStrict(
          local?.timeRange?.timeStart ?: "",
          local?.timeRange?.timeEnd ?: "",
          TapTime.currentTimeInMillis
        )
      }
    }
    UserModel.currentUser?.resetRemainTime(remainTime)
    val playResult = CheckPlayResult().also {
      it.remainTime = remainTime
    }
    // Any positive remainTime, including the adult 9999, selects the allow text, and 0 or less
    // selects reject.
    val textDesc = if (remainTime > 0) {
      local?.timeRange?.text?.allow
    } else {
      local?.timeRange?.text?.reject
    }
    playResult.title = textDesc?.title ?: ""
    playResult.description =
      TapComplianceSettings.getRestTime(textDesc?.description ?: "", remainTime)
    return if (UserModel.currentUser?.isAdult == true) {
      Triple(false, playResult, true)
    } else {
      Triple(true, playResult, true)
    }
  }

  /**
   * The local path runs only when the policy model is STRATEGY_LOCAL and the active policy is
   * TIME_RANGE_MODE, and it calls back synchronously. Every other combination goes to the server
   * through runAsync.
   */
  fun checkUserState(callback: TapTapCallback<Pair<Boolean, CheckPlayResult>>) {
    val antiConfig = UserModel.currentUserAntiConfig
    val model = antiConfig?.antiAddiction?.policyModel
    // local model and local rule
    if (model == TapComplianceSettings.STRATEGY_LOCAL && antiConfig?.antiAddiction?.policyActive == TapComplianceSettings.TIME_RANGE_MODE) {
      val result = checkPlayableLocally()
      callback.onSuccess(Pair(result.first, result.second))
    } else {
      runAsync {
        uploadPlayLogSync(object : TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>> {
          override fun onSuccess(data: Triple<Boolean, CheckPlayResult, Boolean>) {
            callback.onSuccess(Pair(data.first, data.second))
          }

          override fun onFail(exception: TapTapException) {
            callback.onFail(exception)
          }
        })
      }
    }
  }

  /**
   * The outcome reaches the caller only through callback, and a null callback receives nothing.
   * The returned Triple is the fixed default built below.
   */
  fun uploadPlayLogSync(
    callback: TapTapCallback<Triple<Boolean, CheckPlayResult, Boolean>>? = null
  ): Triple<Boolean, CheckPlayResult, Boolean> {
    val result = Triple(false, CheckPlayResult(), false)
    kotlin.runCatching {
      IdentityVerifyApi.checkPlay(object : TapTapCallback<CheckPlayResult> {
        override fun onSuccess(data: CheckPlayResult) {
          UserModel.currentUser?.resetRemainTime(data.remainTime)
          val isAdult = UserModel.currentUser?.isAdult == true
          val playResult = if (isAdult) {
            Triple(false, data, false)
          } else {
            Triple(true, data, false)
          }
          callback?.onSuccess(playResult)
        }

        override fun onFail(exception: TapTapException) {
          // Under time_range, a server failure falls back to the local check. Any other policy
          // passes the failure on (a throw here would end the request scope's coroutines).
          if (UserModel.currentUserAntiConfig?.antiAddiction?.policyActive == TapComplianceSettings.TIME_RANGE_MODE) {
            callback?.onSuccess(checkPlayableLocally())
          } else {
            callback?.onFail(exception)
          }
        }
      })
    }.onFailure {
      it.printStackTrace()
      if (UserModel.currentUserAntiConfig?.antiAddiction?.policyActive == TapComplianceSettings.TIME_RANGE_MODE) {
        callback?.onSuccess(checkPlayableLocally())
      } else {
        throw RuntimeException(it)
      }
    }
    return result
  }
}
