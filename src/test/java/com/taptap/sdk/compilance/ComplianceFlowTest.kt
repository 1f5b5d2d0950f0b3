package com.taptap.sdk.compilance

import android.widget.EditText
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.bean.UserAntiConfig
import com.taptap.sdk.compilance.internal.FetchUserAntiConfigCallback
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ComplianceFlowTest : ComplianceTestBase() {

    @Test
    fun newUserRealNameAdultPlaysThenExits() {
        TapTapCompliance.startup(activity, "new-user")
        waitFor("authorization dialog") { dialog("TapAuthorizationDialog") != null }
        dialog("TapAuthorizationDialog")!!.findViewById<android.view.View>(R.id.tv_disagree_use_button).performClick()
        waitFor("real-name dialog") { dialog("RealNameVerifyDialog") != null }
        val form = dialog("RealNameVerifyDialog")!!
        form.findViewById<EditText>(R.id.et_user_real_name).setText("张三")
        form.findViewById<EditText>(R.id.et_user_identification).setText(ADULT)
        form.findViewById<android.view.View>(R.id.tv_function_button).performClick()
        waitFor("500") { events.any { it.first == 500 } }
        assertEquals(18, TapTapCompliance.getAgeRange())
        assertTrue(TapTapCompliance.getCurrentAccessToken().isNotEmpty())
        assertEquals(86400, TapTapCompliance.getRemainingTime())

        TapTapCompliance.exit()
        waitFor("1000") { events.any { it.first == 1000 } }
        assertEquals(-1, TapTapCompliance.getAgeRange())
        assertEquals("", TapTapCompliance.getCurrentAccessToken())
        assertEquals(0, TapTapCompliance.getRemainingTime())
    }

    @Test
    fun minorOutsidePlayTimeGets1030AndTheReminder() {
        at(MONDAY_1000)
        startupVerified("minor-monday", AGE_10)
        waitFor("1030") { events.any { it.first == 1030 } }
        assertEquals("健康游戏提示", events.first { it.first == 1030 }.second!!["title"])
        waitFor("reminder") { dialog("HealthReminderDialog") != null }
        assertEquals("退出游戏", text(dialog("HealthReminderDialog"), R.id.tv_function_button))
        assertEquals(0, TapTapCompliance.getRemainingTime())
    }

    @Test
    fun minorInPlayTimeEntersFromTheReminder() {
        startupVerified("minor-friday", AGE_16)
        waitFor("reminder") { dialog("HealthReminderDialog") != null }
        val reminder = dialog("HealthReminderDialog")!!
        assertTrue(text(reminder, R.id.tv_limit_tips).contains("30 分钟"))
        assertEquals(16, TapTapCompliance.getAgeRange())
        assertEquals(1800, TapTapCompliance.getRemainingTime())
        assertTrue(events.none { it.first == 500 })
        reminder.findViewById<android.view.View>(R.id.tv_function_button).performClick()
        waitFor("500") { events.any { it.first == 500 } }
    }

    @Test
    fun reminderRecreatedByTheSystemStillEntersTheGame() {
        startupVerified("minor-recreated", AGE_16)
        waitFor("reminder") { dialog("HealthReminderDialog") != null }
        activity = controller.recreate().get()
        dialog("HealthReminderDialog")!!.findViewById<android.view.View>(R.id.tv_function_button).performClick()
        waitFor("500") { events.any { it.first == 500 } }
    }

    @Test
    fun underRatedAgeGets1100() {
        startupVerified("child", AGE_7)
        waitFor("1100") { events.any { it.first == 1100 } }
    }

    @Test
    fun userConfigWithoutRealNameFailsAs1200() {
        var failed: TapTapException? = null
        FetchUserAntiConfigCallback(IdentityVerifyState("pass", "t"), object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) = Unit

            override fun onFail(exception: TapTapException) {
                failed = exception
            }
        }).onSuccess(UserAntiConfig())
        assertNotNull(failed)
        waitFor("1200") { events.any { it.first == 1200 } }
    }

    @Test
    fun expiredTokenLogsOut() {
        startupVerified("adult-expiring", ADULT)
        waitFor("500") { events.any { it.first == 500 } }
        stubserver.ComplianceServer.expireTokens()
        TapTapCompliance.submitPayment(100, null)
        waitFor("1000") { events.any { it.first == 1000 } }
        assertEquals("", TapTapCompliance.getCurrentAccessToken())
    }
}
