/*
 * Names of the messages Java sends to script; JsbCaller.triggerJsEvent passes getName() as the
 * event.
 */
package com.uu.jsc;

public enum JsEvent {
    LOGIN("login"),
    LOGOUT("logout"),
    SPLASH("splash"),
    Exit("exit"),
    FadeIn("fade_in"),
    AD("ad"),
    LOAD_AD("load_ad");

    private String name;

    private JsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
