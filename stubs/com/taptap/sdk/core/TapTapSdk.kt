// Stand-in for the TapTap core SDK (com.taptap.sdk.core), not served: its init sets the kit's context
// and lifecycle tracker, starts Koin with the kit's services and each module's factory (found by
// class name, as the modules are optional), runs their initializers and registers engine-bridge services.
package com.taptap.sdk.core

import android.app.Application
import android.content.Context
import com.taptap.sdk.initializer.api.Initializers
import com.taptap.sdk.initializer.api.ModuleFactory
import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.enginebridge.IEngineBridgeService
import com.taptap.sdk.kit.internal.enginebridge.TapEngineBridge
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.CoreService
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.login.api.LoginServiceStandIn
import com.taptap.sdk.openlog.api.OpenLogService
import com.taptap.sdk.openlog.api.OpenLogServiceStandIn
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

interface TapTapSdkBaseOptions

object TapTapSdk {
    private val factories = listOf("com.taptap.sdk.compilance.di.ComplianceModuleFactory")
    private val bridgeServices = listOf("com.taptap.sdk.compilance.internal.enginebridge.BridgeComplianceServiceImpl")

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        val app = context.applicationContext as Application
        TapTapKit.context = app
        TapActivityLifecycleTracker.init(app)
        val kit = module {
            single<CoreService> { CoreServiceStandIn() }
            single<OpenLogService> { OpenLogServiceStandIn() }
            single<LoginService> { LoginServiceStandIn() }
        }
        val koin = GlobalContext.getOrNull() ?: startKoin {}.koin
        koin.loadModules(listOf(kit) + factories.map { (Class.forName(it).getDeclaredConstructor().newInstance() as ModuleFactory).create() })
        koin.get<ModuleInitializer>(named(Initializers.COMPLIANCE)).initialize(app, options)
        bridgeServices.forEach { TapEngineBridge.registerService(Class.forName(it).getDeclaredConstructor().newInstance() as IEngineBridgeService) }
    }
}

private class CoreServiceStandIn : CoreService {
    override var gameUserId: String = ""

    /** Business logs go to the log. */
    override fun obtainOpenlog(sdk: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, params: Map<String, String>) {
            TapLogger.logi("TapOpenlog", "$sdk $version $action $params")
        }
    }
}
