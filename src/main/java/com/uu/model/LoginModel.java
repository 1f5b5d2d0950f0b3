package com.uu.model;

/**
 * Reply to script for login: the channel user id and the sub-package (channel) id.
 */
public class LoginModel {
    private String userId;
    private String channel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
