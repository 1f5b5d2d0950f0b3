package com.reyun.game.sdk;

/**
 * Passed to register and login; its name() is sent as the player's gender.
 */
public enum AccountType {
    MALE, FEMALE, UNKNOWN
}
