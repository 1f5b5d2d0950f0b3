package com.uu.model;

/**
 * Script's bugly_bugly data: the channel and game version the crash reports are tagged with.
 */
public class BuglyModel {
    private String channel;
    private String version;

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }
}
