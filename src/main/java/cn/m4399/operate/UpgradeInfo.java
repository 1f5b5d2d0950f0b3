package cn.m4399.operate;

/**
 * What an upgrade check found (OperateFacade.checkUpgrade): the result code (0: a newer version),
 * its message, and the newer version with its apk.
 */
public abstract class UpgradeInfo {
    protected int code;
    protected String message = "";
    protected String versionName = "";
    protected int versionCode;
    protected String description = "";
    protected String downloadUrl = "";
    protected boolean compel;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    // Whether the game must be upgraded before it goes on.
    public boolean isCompel() {
        return compel;
    }
}
