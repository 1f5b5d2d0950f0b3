/*
 * Reports which compliance scope to request: null until ComplianceInitializer has initialized,
 * otherwise the full or basic scope chosen by a flag that withUserAge stores in
 * TapComplianceInternal.
 */
package com.taptap.sdk.compilance.service

import com.taptap.sdk.compilance.api.ComplianceService
import com.taptap.sdk.compilance.di.ComplianceInitializer
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.model.COMPLIANCE_BASIC_SCOPE
import com.taptap.sdk.compilance.model.COMPLIANCE_SCOPE

class ComplianceServiceImpl : ComplianceService {
    override fun withUserAge(withUserAge: Boolean) {
        TapComplianceInternal.withUserAgeInfo = withUserAge
    }

    override fun getAgeRangeScope(): String? {
        if (!ComplianceInitializer.initialized) {
            return null
        }
        // The flag is shared state, so the latest withUserAge call decides which scope is
        // returned.
        return if (TapComplianceInternal.withUserAgeInfo) {
            COMPLIANCE_SCOPE
        } else {
            COMPLIANCE_BASIC_SCOPE
        }
    }
}
