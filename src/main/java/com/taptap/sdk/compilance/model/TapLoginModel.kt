/*
 * Checks for and requests the TapTap login scope that compliance needs, reading the token from the
 * Koin-injected LoginService. The withUserAgeInfo flag decides both which scope is requested and
 * which scopes are enough, so a token obtained through getTapIdentifyToken passes
 * checkAccessTokenLocally under the same setting.
 */
package com.taptap.sdk.compilance.model

import android.app.Activity
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.api.LoginService
import org.json.JSONException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal object TapLoginModel : KoinComponent {

  private val tapTapLoginService by inject<LoginService>()

  /**
   * With withUserAgeInfo on, only "compliance" passes, and with it off either scope does. A null
   * token or a null scope list gives false.
   */
  fun checkAccessTokenLocally(currentToken: AccessToken?): Boolean {
    val token = currentToken ?: tapTapLoginService.currentTapAccount?.accessToken
    val withUserAgeInfo = TapComplianceInternal.withUserAgeInfo
    val scopes = token?.scopes ?: return false
    return if (withUserAgeInfo) {
      scopes.contains(COMPLIANCE_SCOPE)
    } else {
      scopes.contains(COMPLIANCE_SCOPE) || scopes.contains(COMPLIANCE_BASIC_SCOPE)
    }
  }

  @Throws(JSONException::class)
  fun getTapIdentifyToken(activity: Activity, callback: TapTapCallback<AccessToken>) {
    val scope = if (TapComplianceInternal.withUserAgeInfo) {
      COMPLIANCE_SCOPE
    } else {
      COMPLIANCE_BASIC_SCOPE
    }
    tapTapLoginService.authWithScopeInternal(activity, arrayOf(scope), false, callback)
  }

  fun currentAccessToken(): AccessToken? = tapTapLoginService.currentTapAccount?.accessToken

  fun isTapLoggedIn(): Boolean {
    return tapTapLoginService.currentTapAccount?.accessToken != null
  }
}

const val COMPLIANCE_SCOPE = "compliance"

const val COMPLIANCE_BASIC_SCOPE = "compliance_basic"
