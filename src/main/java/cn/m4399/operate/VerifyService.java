package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;

/**
 * The server side of the face check: the order for one check (fetchInfo) and the state of a
 * finished one (queryResult).
 */
class VerifyService {
    private static final String INFO_URL = "https://m.api.example/openapiv2/fv-info.html";
    private static final String QUERY_URL = "https://m.api.example/openapiv2/fv-query.html";
    private static final VerifyService INSTANCE = new VerifyService();
    private VerifyConfig config;
    private String sdkKey = "";

    static VerifyService getInstance() {
        return INSTANCE;
    }

    void init(Context context, VerifyConfig config, FaceVerifyOptions options) {
        config.options = options;
        this.config = config;
    }

    VerifyConfig getConfig() {
        return config;
    }

    void fetchInfo(final VerifyParams params, final AlListener<FaceVerifyInfo> listener) {
        Request.post()
                .api(INFO_URL)
                .body("app_id", config.appId)
                .body("uid", params.uid)
                .body("id_card", params.idCard)
                .execute(FaceVerifyInfo.class, new AlListener<FaceVerifyInfo>() {
                    @Override
                    public void onFinished(AlResult<FaceVerifyInfo> r) {
                        if (r.data() != null) {
                            r.data().extra = params.extra;
                            sdkKey = r.data().licence;
                        }
                        listener.onFinished(r);
                    }
                });
    }

    void queryResult(String token, int queryApi, AlListener<FaceQueryResult> listener) {
        Request.post()
                .api(QUERY_URL)
                .body("app_id", config.appId)
                .body("verify_token", token)
                .body("api", String.valueOf(queryApi))
                .execute(FaceQueryResult.class, listener);
    }

    String getVersion() {
        return "1.0";
    }

    // The face library's key, as the server's last order gave it.
    String getSdkKey() {
        return sdkKey;
    }
}
