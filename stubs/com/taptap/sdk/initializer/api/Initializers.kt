// Stand-in for the TapTap initializer API (com.taptap.sdk.initializer): how a module hands its Koin
// definitions and its initializer to the core.
package com.taptap.sdk.initializer.api

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import org.koin.core.module.Module

interface ModuleFactory {
    fun create(): Module
}

interface ModuleInitializer {
    fun initialize(context: Context, options: TapTapSdkOptions)
}

object Initializers {
    const val COMPLIANCE = "compliance"
}
