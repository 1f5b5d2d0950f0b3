// Stand-in for the TapTap login service (com.taptap.sdk.login). Sign-in is an outside service and is
// not rebuilt: the stand-in grants the asked scopes at once with a fresh MAC key and keeps the account.
package com.taptap.sdk.login.api

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import java.util.UUID

interface LoginService {
    val currentTapAccount: TapTapAccount?

    fun authWithScopeInternal(activity: Activity, scopes: Array<String>, showDialog: Boolean, callback: TapTapCallback<AccessToken>)
}

internal class LoginServiceStandIn : LoginService {
    override var currentTapAccount: TapTapAccount? = null

    override fun authWithScopeInternal(activity: Activity, scopes: Array<String>, showDialog: Boolean, callback: TapTapCallback<AccessToken>) {
        val token = AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(), scopes.toSet())
        currentTapAccount = TapTapAccount(token)
        callback.onSuccess(token)
    }
}
