package com.taptap.sdk.compilance

import com.dranodex.clsdk.CLSingleSdk
import com.dranodex.clsdk.bean.LoginResult
import com.dranodex.clsdk.listener.CLInitListener
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import org.junit.Assert.assertEquals
import org.junit.Test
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
}
