/*
 * Fetches the SDK entry labels once and keeps them in a static cache. load answers from the cache
 * when it is filled. Otherwise it posts the label request and stores the fallback_args object of a
 * successful response.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * Get and cache sdk labels.
 */
public class SdkLabelLoader {
    private static final String LABEL_API = "https://m.4399api.com/openapiv2/label-index.html";
    /**
     * Shared by all callers and never cleared in this class.
     */
    static JSONObject cache;

    private static SdkProvider getProvider() {
        return SdkProvider.getInstance();
    }

    public static void load(final AlListener<JSONObject> listener) {
        // On a cache hit, the listener is called synchronously with OK and no request is made.
        if (cache != null) {
            listener.onFinished(new AlResult<JSONObject>(AlResult.OK, cache));
            return;
        }

        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("key", "sdk_enter_default");
        Request.post().api(LABEL_API).loggable(ActionHandler.logger).body(params)
                .execute(LabelResponse.class, new AlListener<LabelResponse>() {
                    @Override
                    public void onFinished(AlResult<LabelResponse> result) {
                        // On failure the listener is not called at all, and the cache stays null,
                        // so the next load tries again.
                        if (result.success()) {
                            // When fallback_args is absent, optJSONObject gives null. The listener
                            // then gets OK with null data, and later calls request again.
                            cache = result.data().fallbackArgs;
                            listener.onFinished(new AlResult<JSONObject>(AlResult.OK, cache));
                        }
                    }
                });
    }

    private static class LabelResponse implements ResponseModel {
        private JSONObject fallbackArgs;

        @Override
        public boolean isSuccess(int code, JSONObject data) {
            // Success needs code 200 inside the body and a non-null "result"; the code argument is
            // ignored.
            return data.optInt("code") == 200 &&
                    !data.isNull("result");
        }

        @Override
        public void parse(JSONObject data) {
            fallbackArgs = data.optJSONObject("fallback_args");
        }
    }
}
