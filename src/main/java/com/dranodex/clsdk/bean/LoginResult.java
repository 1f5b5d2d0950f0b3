package com.dranodex.clsdk.bean;

/**
 * A logged-in channel user.
 */
public class LoginResult {
    private String userId;

    public LoginResult() {
    }

    public LoginResult(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + userId + "}";
    }
}
