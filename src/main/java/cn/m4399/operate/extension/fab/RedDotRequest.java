/*
 * Asks the server whether the current user has something new for the red dot, posting the SDK's
 * common parameters plus the uid. It reports AlResult.OK to the caller only when the request
 * succeeds with code 200 and the JSON field "result" is true. Every other outcome is reported as
 * AlResult.BAD.
 */
package cn.m4399.operate.extension.fab;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

class RedDotRequest {
    private static final String REDDOT_URL = "https://m.sdk-api.example/openapiv2/game-reddot.html";

    void requestRedDot(final AlListener<Void> listener) {
        Map<String, String> map = SdkProvider.getInstance().getParamsMap();
        map.put("uid", SdkProvider.getInstance().getUserOrEmpty().uid);

        Request.post()
                .api(REDDOT_URL)
                .loggable(FabController.logger)
                .body(map)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        if (result.success() && result.code() == 200) {
                            // A missing result field counts as false.
                            boolean hasNew = result.data().json().optBoolean("result", false);
                            listener.onFinished(hasNew ? AlResult.OK : AlResult.BAD);
                        } else {
                            listener.onFinished(AlResult.BAD);
                        }
                    }
                });
    }
}
