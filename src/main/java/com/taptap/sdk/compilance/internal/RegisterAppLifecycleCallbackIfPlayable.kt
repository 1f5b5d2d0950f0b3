/*
 * Registers the shared lifecycle callback with the tracker only when canPlay is true; otherwise it
 * does nothing.
 */
package com.taptap.sdk.compilance.internal

import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker

internal fun registerAppLifecycleCallbackIfPlayable() {
    if (TapComplianceInternal.canPlay) {
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(TapComplianceInternal.appLifecycleCallback)
    }
}
