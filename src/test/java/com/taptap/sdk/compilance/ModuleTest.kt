package com.taptap.sdk.compilance

import android.widget.TextView
import com.taptap.sdk.compilance.api.ComplianceService
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class ModuleTest : ComplianceTestBase() {

    @Test
    fun loginScopeFollowsAgeSetting() {
        val service = GlobalContext.get().get<ComplianceService>()
        assertEquals("compliance", service.getAgeRangeScope())
        service.withUserAge(false)
        assertEquals("compliance_basic", service.getAgeRangeScope())
        service.withUserAge(true)
    }

    @Test
    fun testModeShowsTipsOnTheActivity() {
        TapTapCompliance.setTestEnvironment(activity, true)
        waitFor("tips") { TapComplianceInternal.testModeTipsView?.get()?.isAttachedToWindow == true }
        assertEquals("当前处于防沉迷调试模式", (TapComplianceInternal.testModeTipsView!!.get() as TextView).text)
        TapTapCompliance.setTestEnvironment(activity, false)
        waitFor("tips gone") { TapComplianceInternal.testModeTipsView?.get()?.isAttachedToWindow != true }
    }
}
