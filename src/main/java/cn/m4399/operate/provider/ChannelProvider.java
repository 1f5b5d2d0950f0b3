package cn.m4399.operate.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.support.AlContext;

/**
 * The distribution channel of the app (sent as CANAL_IDENTIFIER), read from the manifest's
 * application meta-data "m4399_channel"; "" when the app names none.
 */
class ChannelProvider {
    private static final String META_KEY = "m4399_channel";
    private String channel = "";

    void init() {
        Context context = AlContext.appContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_KEY) != null) {
                channel = String.valueOf(info.metaData.get(META_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkProvider.logger.w("read channel failed {0}", e.getMessage());
        }
    }

    String getChannel() {
        return channel;
    }
}
