package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;

// The steps of one face check, in order.
interface FaceVerifyListener {
    void reportFaceCheckStart();

    void onFaceCheckEnd(AlResult<Void> result);

    void reportFetchStart();

    void onFetchEnd(AlResult<FaceVerifyInfo> result);

    void reportFaceInit();

    void reportLoginResult(FaceVerifyInfo info, VerifyResult result);

    void startFaceVerify(Activity activity);

    void reportFaceEnd(FaceVerifyInfo info, VerifyResult result);
}
