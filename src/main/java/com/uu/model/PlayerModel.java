package com.uu.model;

/**
 * Script's submitRoleInfo data. action: 1 role info update, 2 role registered, 3 role login.
 */
public class PlayerModel {
    private int action;
    private String roleId;
    private String roleName;
    private String gameLevel;
    private String zoneId;
    private String zoneName;

    public int getAction() {
        return action;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }
}
