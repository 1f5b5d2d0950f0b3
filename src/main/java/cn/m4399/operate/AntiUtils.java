package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;

// Steps around the anti-addiction retry dialog.
public class AntiUtils {
    // A retry goes on only with a network; without one the player is told so.
    public static void beforeRetry(AlListener<Void> listener) {
        if (Device.noAvailableNetwork()) {
            ActivityExt.toast(Res.string("m4399_ope_request_error"));
            listener.onFinished(new AlResult<Void>(AlResult.BAD));
        } else {
            listener.onFinished(new AlResult<Void>(AlResult.OK));
        }
    }

    // The retry dialog replaces whatever SDK dialog is open.
    public static void beforeDialog() {
        if (SdkProvider.getInstance().getHolder() != null) {
            SdkProvider.getInstance().getHolder().dismiss();
        }
    }
}
