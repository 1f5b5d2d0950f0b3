package com.reyun.game.sdk;

/**
 * The modules that own a record store, a runner and a send thread.
 */
public enum ModuleName {
    Tracking
}
