package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlResult;

// Checks what a face check or a query needs before it goes to the server.
class FaceVerifyStarter {
    AlResult<Void> prepare(Activity activity, VerifyConfig config, VerifyParams params) {
        if (!AlChecker.isActivityValid(activity) || config == null) {
            return new AlResult<>(430, false, "face verify not initialised");
        }
        if (TextUtils.isEmpty(params.uid) || TextUtils.isEmpty(params.idCard)) {
            return new AlResult<>(431, false, "user or ID number missing");
        }
        return new AlResult<>(AlResult.OK);
    }

    AlResult<Void> checkQuery(VerifyConfig config, String token) {
        if (config == null || TextUtils.isEmpty(token)) {
            return new AlResult<>(431, false, "face verify not initialised or no token");
        }
        return new AlResult<>(AlResult.OK);
    }
}
