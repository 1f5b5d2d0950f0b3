package com.reyun.game.sdk;

/**
 * A quest's state; its name() is sent as the quest status.
 */
public enum QuestType {
    START, DONE, FAIL
}
