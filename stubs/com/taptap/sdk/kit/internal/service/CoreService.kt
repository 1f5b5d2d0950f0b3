// Stand-in for the TapTap core service interface (com.taptap.sdk.kit), served through Koin.
package com.taptap.sdk.kit.internal.service

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

interface CoreService {
    var gameUserId: String

    fun obtainOpenlog(sdk: String, version: String): ITapOpenlog?
}
