// Stand-in for the device-id SDK's entry point (com.bun.miitmdid, a device service that only
// phone makers' system images provide). This host has no such service: the listener is told
// so, and the result comes "through the callback" as on a phone.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean getOaid, IIdentifierListener listener) {
        listener.onIdResult(false, null);
        return ErrorCode.INIT_ERROR_RESULT_DELAY;
    }
}
