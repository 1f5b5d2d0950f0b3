package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.support.persist.SdkPreference;

/**
 * The pay channel to preselect: the one asked for, else the one the user last paid with.
 */
public class PayChannelId {
    static final String KEY_LAST_CHANNEL = "m4399_pay_last_channel";

    public static String resolveChannelId(String channelId) {
        return TextUtils.isEmpty(channelId) ? SdkPreference.get(KEY_LAST_CHANNEL, "") : channelId;
    }
}
