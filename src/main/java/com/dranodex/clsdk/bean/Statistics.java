package com.dranodex.clsdk.bean;

/**
 * One analytics event: a custom event name, or the role data of a register or login.
 */
public class Statistics {
    private String customEvent;
    private String userID;
    private String roleName;
    private String serverId;
    private int roleLevel;

    public String getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        return "Statistics{customEvent=" + customEvent + ", userID=" + userID + ", roleName=" + roleName
                + ", serverId=" + serverId + ", roleLevel=" + roleLevel + "}";
    }
}
