/*
 * Names of the messages script sends to Java; JsbCaller.call compares the incoming event name with
 * getName() of each constant to choose what to do.
 */
package com.uu.jsc;

public enum JavaEvent {
    INIT("init"),
    LOGIN("login"),
    LOGOUT("logout"),
    OnLineTime("onLineTime"),
    RECHARGE("recharge"),
    SUBMIBT_ROLE_INFO("submitRoleInfo"),
    Exit("exit"),
    OpenH5Browser("openH5InBrower"),
    Copy("copy"),
    SPLASH("splash"),
    BuglyError("bugly_error"),
    BuglyLog("bugly_log"),
    Bugly("bugly_bugly"),
    BuglyUser("bugly_user"),
    OPEN_EXTERNAL_BROWSER("openExternalBrower"),
    EVENT_TRACKING("event_tracking"),
    GAME_SCENE_INITED("game_scene_inited"),
    GAME_REVIEW("game_review"),
    AD("ad"),
    LOAD_AD("load_ad");

    /**
     * The string matched on the wire, which can differ from the constant name, as OpenH5Browser
     * matches openH5InBrower.
     */
    private String name;

    private JavaEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
