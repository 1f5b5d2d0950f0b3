package com.uu.model;

/**
 * Reply to script once the logo splash is done: the app version.
 */
public class SplashDoneModel {
    private String version;

    public SplashDoneModel(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
