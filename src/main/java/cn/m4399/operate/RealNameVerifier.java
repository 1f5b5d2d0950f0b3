package cn.m4399.operate;

import android.app.Activity;

/**
 * The real-name check of a user by face: the face library matches the face, the server the ID
 * number; the state comes back (184 bad ID number, 200 adult, 201 minor, else failed).
 */
public class RealNameVerifier {
    public static void verify(Activity activity, String appId, String uid, String idCard, StatusListener listener) {
        VerifyConfig config = VerifyService.getInstance().getConfig();
        if (config == null || !config.appId.equals(appId)) {
            FaceVerifyManager.init(activity.getApplicationContext(), new VerifyConfig(appId));
        }
        FaceVerifyManager.startFaceVerify(activity, new VerifyParams(uid, idCard, idCard), listener);
    }
}
