/*
 * Builds the Koin module for compliance, registering ComplianceInitializer and
 * ComplianceServiceImpl as singletons.
 */
package com.taptap.sdk.compilance.di

import androidx.annotation.Keep
import com.taptap.sdk.compilance.api.ComplianceService
import com.taptap.sdk.compilance.service.ComplianceServiceImpl
import com.taptap.sdk.initializer.api.Initializers
import com.taptap.sdk.initializer.api.ModuleFactory
import com.taptap.sdk.initializer.api.ModuleInitializer
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

@Keep
internal class ComplianceModuleFactory : ModuleFactory {
    override fun create(): Module = module {
        // The named qualifier keeps this initializer apart from the ModuleInitializer singletons
        // of other modules.
        single<ModuleInitializer>(named(Initializers.COMPLIANCE)) { ComplianceInitializer() }
        single<ComplianceService> { ComplianceServiceImpl() }
    }
}
