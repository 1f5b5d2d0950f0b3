package com.reyun.game.sdk;

/**
 * Switches the app sets through Tracking (setDebugMode, setEncrypt, setUseTcp).
 */
public class SdkConfig {
    public static boolean debugMode;
    public static boolean encrypt;
    public static boolean useTcp;
}
