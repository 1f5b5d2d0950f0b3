package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.bean.CheckPaymentResult
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentTest : ComplianceTestBase() {
    private fun check(amount: Int) = result<CheckPaymentResult> { TapTapCompliance.checkPaymentLimit(activity, amount, it) }

    private fun submit(amount: Int) = result<JsonElement> { TapTapCompliance.submitPayment(amount, it) }

    @Test
    fun minorLimitsPerPaymentAndMonth() {
        startupVerified("payer-16", AGE_16)
        waitFor("reminder") { dialog("HealthReminderDialog") != null }
        dialog("HealthReminderDialog")!!.findViewById<android.view.View>(R.id.tv_function_button).performClick()
        waitFor("500") { events.any { it.first == 500 } }

        assertTrue(check(10000).status)
        val over = check(10001)
        assertFalse(over.status)
        assertTrue(over.description.contains("100 元"))
        waitFor("pay-limit dialog") { dialog("HealthReminderDialog") != null }
        assertEquals("返回游戏", text(dialog("HealthReminderDialog"), R.id.tv_function_button))

        repeat(4) { submit(10000) }
        val monthly = check(100)
        assertFalse(monthly.status)
        assertTrue(monthly.description.contains("400 元"))
    }

    @Test
    fun adultPaysWithoutLimitAndSubmitsAnswer() {
        startupVerified("payer-adult", ADULT)
        waitFor("500") { events.any { it.first == 500 } }
        assertTrue(check(1_000_000).status)
        assertEquals(1_000_000, submit(1_000_000).jsonObject["amount"]!!.jsonPrimitive.int)
    }
}
