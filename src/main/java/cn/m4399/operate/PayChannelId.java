package cn.m4399.operate;

import android.text.TextUtils;

/**
 * Pay channel ids. An empty id stands for the default channel, Alipay ("77").
 */
public final class PayChannelId {
    public static final String ALIPAY = "77";

    private PayChannelId() {
    }

    public static String resolveChannelId(String channelId) {
        return TextUtils.isEmpty(channelId) ? ALIPAY : channelId;
    }

    public static String resolve(String channelId) {
        return resolveChannelId(channelId);
    }
}
