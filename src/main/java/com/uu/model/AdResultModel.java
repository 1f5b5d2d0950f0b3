package com.uu.model;

/**
 * Reply to script for load_ad and ad: whether the load or the rewarded show succeeded.
 */
public class AdResultModel {
    private boolean success;

    public AdResultModel(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
