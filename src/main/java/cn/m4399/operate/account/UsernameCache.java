package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.support.persist.SdkPreference;

/**
 * The names signed in on this device, newest first and comma separated, as oauth.html takes them
 * in "usernames".
 */
class UsernameCache {
    private static final String KEY = "key_login_usernames";
    private static final int MAX = 5;

    static String load() {
        return SdkPreference.get(KEY, "");
    }

    static void save(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        StringBuilder names = new StringBuilder(name);
        int count = 1;
        for (String old : load().split(",")) {
            if (!old.isEmpty() && !old.equals(name) && count++ < MAX) {
                names.append(',').append(old);
            }
        }
        SdkPreference.set(KEY, names.toString());
    }
}
