// Stand-in for the device-id SDK's result listener (com.bun.miitmdid, a device service not
// served by any registry). It carries only what the tracking module reads.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    /** Called once with the device's advertising id, or supported=false and a null id. */
    void onIdResult(boolean supported, String oaid);
}
