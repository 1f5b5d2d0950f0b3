package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.persist.SdkPreference;

/**
 * Clears what the previous account left behind when a new one signs in: its open dialog and the
 * bind-phone refresh flag.
 */
public class AccountCleaner {
    public static void clean() {
        if (SdkProvider.getInstance().getHolder() != null) {
            SdkProvider.getInstance().getHolder().dismiss();
        }
        SdkPreference.set("key_open_bind_phone", false);
    }
}
