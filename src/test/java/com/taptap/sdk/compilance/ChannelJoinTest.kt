package com.taptap.sdk.compilance

import com.cocos.game.AppActivity
import com.cocos.lib.JsbBridge
import com.dranodex.clsdk.CLSingleSdk
import com.dranodex.clsdk.PluginHandler
import com.dranodex.clsdk.bean.LoginResult
import com.dranodex.clsdk.listener.CLInitListener
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.api.LoginService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import java.lang.reflect.Proxy

/** The channel SDK with the taptap_v4 ids: its logins reach the game through the compliance module. */
class ChannelJoinTest : ComplianceTestBase() {
    private val game = mutableListOf<String>()
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CLInitListener::class.java)) { _, method, args ->
        game += method.name + (args?.joinToString(prefix = " ") ?: "")
        null
    } as CLInitListener

    @Test
    fun loginReachesTheGameOnlyWhenTheUserMayPlay() {
        val sdk = CLSingleSdk.getInstance()
        sdk.tapV4ClientId = "v4-client"
        sdk.tapV4ClientToken = "v4-token"
        try {
            sdk.init(activity, listener)
            assertEquals(listOf("onInitSuccess"), game)

            at(MONDAY_1000)
            cacheVerified("join-minor", AGE_10)
            sdk.initListener.onLoginSuccess(LoginResult("join-minor"))
            waitFor("1030") { events.any { it.first == 1030 } }
            assertEquals(listOf("onInitSuccess"), game)
            TapComplianceInternal.isRunning = false

            cacheVerified("join-adult", ADULT)
            sdk.initListener.onLoginSuccess(LoginResult("join-adult"))
            waitFor("login") { game.size == 2 }
            assertEquals("onLoginSuccess LoginResult{userId=join-adult}", game[1])
            sdk.initListener.onLogout()
            waitFor("1000") { events.any { it.first == 1000 } }
            assertEquals(listOf("onLogout"), game.drop(2))
        } finally {
            sdk.tapV4ClientId = null
            sdk.tapV4ClientToken = null
        }
    }

    @Test
    fun scriptLoginSignsInThroughTheTapPluginAndStartsTheUser() {
        System.setProperty("clsdk.params", "taptap_v4_client_id=v4-client,taptap_v4_client_token=v4-token,joint_plugin=com.dranodex.clsdk.tap.TapLoginPlugin")
        val params = PluginHandler.getInstance().apply { load(activity) }.params
        val sdk = CLSingleSdk.getInstance()
        sdk.tapV4ClientId = params["taptap_v4_client_id"] as String
        sdk.tapV4ClientToken = params["taptap_v4_client_token"] as String
        try {
            val game = Robolectric.buildActivity(AppActivity::class.java).setup().get()
            JsbBridge.SENT.clear()
            JsbBridge.sendToNative("login", "")
            waitFor("authorization dialog") { game.fragmentManager.findFragmentByTag("TapAuthorizationDialog") != null }
            assertEquals(KoinJavaComponent.get<LoginService>(LoginService::class.java).currentTapAccount!!.accessToken!!.kid, TapComplianceInternal.userId)
            assertNull(JsbBridge.lastSent("login"))
        } finally {
            System.clearProperty("clsdk.params")
            PluginHandler.getInstance().load(activity)
            sdk.tapV4ClientId = null
            sdk.tapV4ClientToken = null
            // The sign-in stand-in keeps its account: signed out, so later tests start without one.
            KoinJavaComponent.get<LoginService>(LoginService::class.java).let {
                it.javaClass.getMethod("setCurrentTapAccount", TapTapAccount::class.java).invoke(it, null)
            }
        }
    }
}
