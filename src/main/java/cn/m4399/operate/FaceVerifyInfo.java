package cn.m4399.operate;

import android.os.Bundle;

import org.json.JSONObject;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import cn.m4399.operate.support.network.ResponseModel;

/**
 * The server's order for one face check (201: the user is verified already): the ids and sign
 * the face library is started with.
 */
public class FaceVerifyInfo implements ResponseModel {
    String verifyToken, faceId, orderNo, nonce, sign, licence;
    public String extra;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        int code = json.optInt("code");
        return code == 200 || code == 201;
    }

    @Override
    public void parse(JSONObject json) {
        verifyToken = json.optString("verify_token");
        faceId = json.optString("face_id");
        orderNo = json.optString("order_no");
        nonce = json.optString("nonce");
        sign = json.optString("sign");
        licence = json.optString("licence");
    }

    public boolean isValid() {
        return !verifyToken.isEmpty() && !faceId.isEmpty() && !orderNo.isEmpty() && !sign.isEmpty();
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public Bundle toSdkConfig(String sdkKey) {
        Bundle input = new Bundle();
        input.putString("faceId", faceId);
        input.putString("orderNo", orderNo);
        input.putString("nonce", nonce);
        input.putString("sign", sign);
        input.putString("keyLicence", sdkKey);
        Bundle data = new Bundle();
        data.putBundle(WbCloudFaceVerifySdk.INPUT_DATA, input);
        return data;
    }

    @Override
    public String toString() {
        return "FaceVerifyInfo{token=" + verifyToken + ", order=" + orderNo + "}";
    }
}
