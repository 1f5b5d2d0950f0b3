package com.reyun.game.utils;

import com.reyun.game.common.EventPacker;

/**
 * Drops what init set up: the resend hook and the device id.
 */
public class SdkCleaner {
    public static void clean() {
        SendCallback.setCallback(null);
        EventPacker.cacheDeviceId(null, false);
    }
}
