/*
 * Holds two online-time counts as plain ints, a total and a per-user value, with no unit or range
 * checks, and is the parameter type of submitUserOnlineTime.
 */
package com.uu.model;

public class OnlineModel {
    private int totalOnlineTime;
    private int userOnlineTime;

    public int getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public int getUserOnlineTime() {
        return userOnlineTime;
    }

    public void setTotalOnlineTime(int totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }

    public void setUserOnlineTime(int userOnlineTime) {
        this.userOnlineTime = userOnlineTime;
    }
}
