package cn.m4399.operate.provider;

import cn.m4399.operate.support.persist.SdkPreference;

/**
 * The UDID a server or the game box hands the SDK (sent as UDID), kept in preferences.
 */
class UdidManager {
    private static final String KEY = "key_udid";
    private String udid = "";

    void init() {
        udid = SdkPreference.get(KEY, "");
    }

    String get() {
        return udid;
    }

    void save(String udid) {
        this.udid = udid == null ? "" : udid;
        SdkPreference.set(KEY, this.udid);
    }
}
