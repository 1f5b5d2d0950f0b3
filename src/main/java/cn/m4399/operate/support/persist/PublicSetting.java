package cn.m4399.operate.support.persist;

import android.provider.Settings;
import android.text.TextUtils;

import cn.m4399.operate.support.AlContext;

/**
 * Settings readable by every app on the device (the system settings table).
 */
public class PublicSetting {

    public static String get(String key, String defaultValue) {
        String value = Settings.System.getString(AlContext.appContext().getContentResolver(), key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
