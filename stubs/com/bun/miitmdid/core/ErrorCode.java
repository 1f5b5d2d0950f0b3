// Stand-in for the device-id SDK's result codes (com.bun.miitmdid, a device service).
package com.bun.miitmdid.core;

public class ErrorCode {
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 2;
    public static final int INIT_ERROR_LOAD_CONFIGFILE = 3;
    public static final int INIT_ERROR_RESULT_DELAY = 4;
    public static final int INIT_HELPER_CALL_ERROR = 5;
}
