package cn.m4399.operate.service.archive;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * A cloud-save reply: the sealed payload and the server's signature over it.
 */
class ArchiveResponse implements ResponseModel {
    String payload;
    String signature;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        payload = json.optString("payload");
        signature = json.optString("signature");
    }
}
