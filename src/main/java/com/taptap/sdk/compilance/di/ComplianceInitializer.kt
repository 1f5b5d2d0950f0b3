/*
 * Initializes the compliance module from the SDK options. Unless the region is 1, it copies the
 * switch-account, age-range, client id and region settings onto TapComplianceInternal, records an
 * init event, logs the values, and then marks the module initialized.
 */
package com.taptap.sdk.compilance.di

import android.content.Context
import com.taptap.sdk.compilance.internal.ComplianceTracker
import com.taptap.sdk.compilance.internal.LOGGER_TAG
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger

internal class ComplianceInitializer : ModuleInitializer {
    override fun initialize(context: Context, options: TapTapSdkOptions) {
        // 区域类型为 1 时不初始化合规模块
        if (options.region == 1) {
            // Region 1 returns before anything is copied, so initialized stays false and
            // TapComplianceInternal keeps its earlier values.
            return
        }
        TapComplianceInternal.showSwitchAccount = options.showSwitchAccount
        TapComplianceInternal.withUserAgeInfo = options.useAgeRange
        TapComplianceInternal.clientId = options.clientId
        TapComplianceInternal.regionType = options.region

        ComplianceTracker.trackInit()
        TapLogger.logi(
            LOGGER_TAG,
            "TapCompliance init: showSwitchAccount=${TapComplianceInternal.showSwitchAccount}, withUserAgeInfo=${TapComplianceInternal.withUserAgeInfo}, clientId=${TapComplianceInternal.clientId}, regionType=${TapComplianceInternal.regionType}"
        )
        // Set last, after the settings are copied and tracked, so true means those fields are
        // already filled.
        initialized = true
    }

    companion object {

        /**
         * Held in the companion and shared by every instance; nothing here sets it back to false.
         */
        internal var initialized: Boolean = false
    }
}
