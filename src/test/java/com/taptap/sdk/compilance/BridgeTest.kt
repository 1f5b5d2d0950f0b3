package com.taptap.sdk.compilance

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.enginebridge.TapEngineBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BridgeTest : ComplianceTestBase() {
    private val results = mutableListOf<String>()
    private val callback = object : EngineBridgeCallback {
        override fun onResult(result: String) {
            results += result
        }
    }

    private fun call(method: String, args: String = "{}") = assertTrue(
        TapEngineBridge.execute(activity, """{"service":"BridgeComplianceService","method":"$method","args":$args}""", callback)
    )

    @Test
    fun answersTheEngineInJson() {
        call("registerComplianceCallback")
        call("getUserAgeRange")
        call("getCurrentAccessToken")
        call("getUserRemainTime")
        assertEquals(listOf("""{"ageRange":-1}""", """{"token":""}""", """{"remainTime":0}"""), results)

        cacheVerified("bridge-user", ADULT)
        call("startup", """{"userId":"bridge-user"}""")
        waitFor("500") { results.contains("""{"code":500}""") }
        results.clear()
        call("checkPaymentLimit", """{"amount":100}""")
        waitFor("payable") { results.isNotEmpty() }
        val payable = JSONObject(results.removeAt(0))
        assertEquals(0, payable.getInt("success"))
        assertEquals(1, payable.getInt("status"))
        call("submitPayment", """{"submitAmount":100}""")
        waitFor("submit") { results.isNotEmpty() }
        assertEquals("""{"success":0}""", results.removeAt(0))
        call("exit")
        waitFor("1000") { results.contains("""{"code":1000}""") }
    }
}
