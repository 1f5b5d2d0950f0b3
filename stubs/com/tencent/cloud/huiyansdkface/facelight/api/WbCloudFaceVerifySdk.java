// Stand-in for the face-verify library's entry point (a device camera service that cannot run
// here). initSdk accepts a config that carries the face id, order and sign the server issued;
// startWbFaceVerifySdk reports at once a face that matches, as no camera is there to look.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public class WbCloudFaceVerifySdk {
    public static final String INPUT_DATA = "inputData";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private Bundle data;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle config, WbCloudFaceVerifyLoginListener listener) {
        Bundle input = config == null ? null : config.getBundle(INPUT_DATA);
        if (input == null || isEmpty(input.getString("faceId")) || isEmpty(input.getString("orderNo"))
                || isEmpty(input.getString("sign"))) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "missing input data"));
            return;
        }
        data = input;
        listener.onLoginSuccess();
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        listener.onFinish(data == null
                ? new WbFaceVerifyResult(false, null, new WbFaceError("WBFaceErrorDomainNativeProcess", "41000", "not logged in"))
                : new WbFaceVerifyResult(true, data.getString("orderNo"), null));
    }

    public void release() {
        data = null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
