package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkProvider;

/**
 * Before an in-SDK page opens for an action: the SDK's pages attach to the given activity.
 */
class DownloadPrep {
    static void prepare(Activity activity) {
        SdkProvider.getInstance().attachContext(activity);
    }
}
