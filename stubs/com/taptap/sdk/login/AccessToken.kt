// Stand-in for the TapTap login token (com.taptap.sdk.login): the MAC key pair and granted scopes.
package com.taptap.sdk.login

class AccessToken(val kid: String, val macKey: String, val scopes: Set<String>?)

class TapTapAccount(val accessToken: AccessToken?)
