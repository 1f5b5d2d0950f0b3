package com.taptap.sdk.compilance

import android.os.Looper
import com.taptap.sdk.compilance.model.TimingModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class TimingTest : ComplianceTestBase() {

    @Test
    fun minorPlayTimeRunsOutWhilePlaying() {
        at("2026-12-18T12:59:57Z") // Friday 20:59:57
        startupVerified("timed-minor", AGE_16)
        waitFor("reminder") { dialog("HealthReminderDialog") != null }
        dialog("HealthReminderDialog")!!.findViewById<android.view.View>(R.id.tv_function_button).performClick()
        waitFor("500") { events.any { it.first == 500 } }
        // The monitor thread's first sync (3 s left) must see 20:59:57, or it alerts without unbinding.
        waitFor("countdown") { TimingModel.handler?.hasMessages(1) == true }
        val monitor = TimingModel.handlerThread!!
        at("2026-12-18T13:00:00Z")
        waitFor("1030") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            events.any { it.first == 1030 }
        }
        monitor.join(10000) // it posts 1030, then unbinds and ends
        assertFalse(TimingModel.isTiming)
        assertTrue(events.none { it.first == 1000 })
        assertTrue(TapTapCompliance.getCurrentAccessToken().isNotEmpty())
    }

    @Test
    fun timingFollowsForegroundAndBackground() {
        startupVerified("timed-adult", ADULT)
        waitFor("timing") { TimingModel.isTiming }
        controller.pause().stop()
        waitFor("background") { !TimingModel.isTiming }
        controller.start().resume()
        waitFor("foreground") { TimingModel.isTiming }
        assertEquals(listOf(500), events.map { it.first })
    }
}
