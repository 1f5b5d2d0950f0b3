package com.taptap.sdk.compilance

import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.CheckPlayResult
import org.junit.Assert.assertEquals
import org.junit.Test

/** The server's rules as the module receives them. */
class RulesTest : ComplianceTestBase() {

    @Test
    fun ageGroupFromTheIdNumber() {
        assertEquals(18, verify(ADULT).ageLimit)
        assertEquals(16, verify(AGE_16).ageLimit)
        assertEquals(8, verify(AGE_10).ageLimit)
        assertEquals(0, verify(AGE_7).ageLimit)
        assertEquals("failed", verify(ADULT.dropLast(1) + "9").verifyState)
        assertEquals("failed", verify(ADULT, name = "x").verifyState)
    }

    @Test
    fun minorsPlayFromEightToNineOnPlayDays() {
        startupVerified("rules-minor", AGE_10)
        waitFor("reminder") { dialog("HealthReminderDialog") != null }
        fun remain(instant: String): Int {
            at(instant)
            return result<CheckPlayResult> { IdentityVerifyApi.checkPlay(it) }.remainTime
        }
        assertEquals(1800, remain("2026-12-18T12:30:00Z")) // Friday 20:30
        assertEquals(0, remain("2026-12-18T13:00:00Z")) // Friday 21:00
        assertEquals(600, remain("2026-12-20T12:50:00Z")) // Sunday 20:50
        assertEquals(0, remain("2026-12-21T12:30:00Z")) // Monday 20:30
        assertEquals(3000, remain("2026-10-01T12:10:00Z")) // Thursday, 1 October 20:10
    }
}
